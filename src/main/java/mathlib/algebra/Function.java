package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

/**
 * Function is a very simple representation of a mathematical function.<br>
 * It has a name, an array of arguments and a body (optional).<br>
 * A Function object is compatible with {@link Tnode} structure.<br>
 * A {@link Tnode} structure of type FUNCTION is built by the Function.build()
 * method.<br>
 */
public class Function
{
	private String name = null;
	private ArrayList<String> argumentsNames = new ArrayList<String>();
	private String body = null;

	private AnalyticCalc calc = new AnalyticCalc();
	
	public Function()
	{

	}

	public Function(String name, String[] args)
	{
		this.name = name;
		for(String arg : args)
			argumentsNames.add(arg);
	}

	public Function(String name, String[] args, String body)
	{
		this.name = name;
		for(String arg : args)
			argumentsNames.add(arg);
		this.body = body;
	}

	/**
	 * Builds a FUNCTION node whose IDENTIFIER argument nodes keep the order of argumentsNames.
	 */
	Tnode build() throws AnalyticCalcException
	{
		Tnode func = new Tnode(Element.ElementType.FUNCTION, name);
		
		for(String argName : argumentsNames)
		{
			Tnode arg = new Tnode(Element.ElementType.IDENTIFIER, argName);
			func.addFunctionArgument(arg);
		}

		// A null body leaves functionBody unset. A non-null body is parsed here, so a malformed
		// body surfaces as an AnalyticCalcException from build().
		if( body != null )
		{
			Expression expression = calc.evaluateToNodes( body ); 
			func.functionBody = expression;
		}
		
		return func;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this function's arguments.
	 */
	public ArrayList<String> getArgumentsNames()
	{
		return argumentsNames;
	}

	public void setArgumentsNames(ArrayList<String> argumentsNames)
	{
		this.argumentsNames = argumentsNames;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

}
