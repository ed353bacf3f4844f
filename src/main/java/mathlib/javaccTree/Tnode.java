/*
 * Represents one node of a parsed mathematical formula: a number, identifier, operation, function
 * call, power or bracketed expression. The node can be evaluated to a complex or real value,
 * compared with other nodes, and printed back as formula text. Operation nodes form a binary tree
 * through the parent and children links. Function and power nodes keep their arguments as
 * Expression objects and turn them into nodes on demand through an AnalyticCalc. Built-in function
 * names are resolved by reflection against private inner classes, so adding a method to
 * FunctionCalculator adds a known function name. Evaluation recurses through getComplexValue,
 * which tries exact real arithmetic first and falls back to ComplexMath for complex results.
 */
package mathlib.javaccTree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mathlib.algebra.ComplexMath;
import mathlib.algebra.ComplexNumber;
import mathlib.algebra.Element;
import mathlib.algebra.Term;
import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Location;

/**
 * Extends Element, whose fields type, numSubType, number, identifier, expression and functionBody
 * this class reads directly. A power is a FUNCTION node whose identifier is "^" and whose two
 * arguments are base and exponent. For that reason equal, getComplexValue, isDependingOnVariable
 * and cancelable test for a power node before the general FUNCTION case.
 */
public class Tnode extends Element 
{
   /**
    * Parent in the operation tree; it is null for a root or a detached node. getFormula reads it
    * to decide on brackets, and getIndexOfChild searches its children.
    */
   private Tnode parent = null;
   
   // children nodes for operations trees
   private ArrayList <Tnode> children = new ArrayList<Tnode> ();
   
   // arguments of function nodes - as expressions
   private ArrayList <Expression> arguments = new ArrayList<Expression>(); 
   
   // arguments as nodes - they are only for temporary use
   private ArrayList <Tnode> argsNodes = new ArrayList<Tnode>();
   // second function arguments list:
   private ArrayList <mathlib.javaccTree.Expression> argExpressions = 
	   new ArrayList<mathlib.javaccTree.Expression> ();

   // complex number calculator:
   private ComplexMath complexMat = new ComplexMath();
   // analytic expressions calculator:
   private AnalyticCalc calc = new AnalyticCalc();
   
   // functions to automate validation of functions names:
   private class FunctionCalculator
   {
	   /**
	    * Real-valued built-ins, each a thin wrapper over java.lang.Math. callRealFunction looks
	    * these up by name and Double parameter type, and isKnownFunction and getFunctionNames list
	    * their names. A new built-in therefore needs a method here and a same-named ComplexNumber
	    * method in FunctionCalculatorComplex, because getComplexValue dispatches to that class.
	    */
	   public Double sin(Double arg) { return Math.sin(arg); }
	   public Double cos(Double arg) { return Math.cos(arg); }
	   public Double tan(Double arg) { return Math.tan(arg); }

	   public Double acos(Double arg) { return Math.acos(arg); }
	   public Double asin(Double arg) { return Math.asin(arg); }
	   public Double atan(Double arg) { return Math.atan(arg); }
                 
	   public Double cosh(Double arg) { return Math.cosh(arg); }
	   public Double sinh(Double arg) { return Math.sinh(arg); }
	   public Double tanh(Double arg) { return Math.tanh(arg); }

	   public Double log10(Double arg) { return Math.log10(arg); }
	   public Double log(Double arg) { return Math.log(arg); }
	   public Double exp(Double arg) { return Math.exp(arg); }             
   }
   /**
    * Receiver object for the reflective calls in callRealFunction; Method.invoke needs an instance
    * of the inner class to call its methods on.
    */
   FunctionCalculator functionCalculator = new FunctionCalculator();

   // complex number versions of above:
   private class FunctionCalculatorComplex
   {
	   /**
	    * For a real argument, sin is computed with Math.sin through callRealFunction and wrapped
	    * as a ComplexNumber, so a real argument yields a result computed by java.lang.Math. Only
	    * arguments that are not real go to ComplexMath.
	    */
	   public ComplexNumber sin(ComplexNumber arg) 
	   { 
		   if(arg.isReal() == true)
		   {
			   // use real value calculation for real arguments:
			   Double res = callRealFunction("sin", arg.getReal());
			   ComplexNumber cn = new ComplexNumber(res);
			   return cn;
		   }
		   else
		   {
			   // results a complex value:
			   return complexMat.sin(arg); 
		   }
	   }
	   /**
	    * cos follows the same split as sin: real arguments go through Math.cos, all others through
	    * ComplexMath.
	    */
	   public ComplexNumber cos(ComplexNumber arg) 
	   { 
		   if(arg.isReal() == true)
		   {
			   // use real value calculation for real arguments:
			   Double res = callRealFunction("cos", arg.getReal());
			   ComplexNumber cn = new ComplexNumber(res);
			   return cn;
		   }
		   else
		   {
			   // results a complex value:
			   return complexMat.cos(arg); 
		   }		   
	   }
	   /**
	    * From here on, each method passes the argument straight to ComplexMath without a
	    * real-argument shortcut.
	    */
	   public ComplexNumber tan(ComplexNumber arg) 
	   { 
		   return complexMat.tan(arg); 
	   }

	   public ComplexNumber acos(ComplexNumber arg) 
	   { 
		   return complexMat.acos(arg);
	   }
	   public ComplexNumber asin(ComplexNumber arg) 
	   { 
		   return complexMat.asin(arg);
	   }
	   public ComplexNumber atan(ComplexNumber arg) 
	   { 
		   return complexMat.atan(arg);
	   }
                 
	   public ComplexNumber cosh(ComplexNumber arg) 
	   { 
		   return complexMat.cosh(arg);
	   }
	   public ComplexNumber sinh(ComplexNumber arg) 
	   { 
		   return complexMat.sinh(arg);
	   }
	   public ComplexNumber tanh(ComplexNumber arg) 
	   { 
		   return complexMat.tanh(arg);
	   }

	   public ComplexNumber log10(ComplexNumber arg) 
	   {
		   return complexMat.log10(arg);
	   }
	   public ComplexNumber log(ComplexNumber arg) 
	   { 
		   return complexMat.log(arg);
	   }
	   public ComplexNumber exp(ComplexNumber arg) 
	   {
		   return complexMat.exp(arg);
	   }             
   }
   /**
    * Receiver for the reflective dispatch in getComplexValue, which finds the method named by the
    * node's identifier that takes one ComplexNumber.
    */
   FunctionCalculatorComplex functionCalculatorComplex = new FunctionCalculatorComplex();

   // functions to find inverse functions
   private class InverseFunctions
   {
	   /**
	    * Each method returns, for the function it is named after, the inverse written as formula
	    * text in terms of the placeholder @. For example tan gives "atan(@)" and log10 gives
	    * "10^@". getInverseFunction selects one of these by reflection, looking for a method with
	    * no parameters.
	    */
	   public String sin() { return "asin(@)"; }
	   public String cos() { return "acos(@)"; }
	   public String tan() { return "atan(@)"; }

	   public String acos() { return "cos(@)"; }
	   public String asin() { return "sin(@)"; }
	   public String atan() { return "tan(@)"; }
                 
	   public String cosh() { return "log(@ + (@^2 - 1)^(1/2))"; }
	   public String sinh() { return "log(@ + (@^2 + 1)^(1/2))"; }
	   public String tanh() { return "log((1 + @)/(1 - @))/2"; }

	   public String log10() { return "10^@"; }
	   public String log() { return "exp(@)"; }
	   public String exp() { return "log(@)"; }             
   }
   /**
    * Receiver for the reflective call in getInverseFunction.
    */
   InverseFunctions inverseFunctions = new InverseFunctions();

   // map giving name or inverse function for each function
   private static Map <String, String> inverseFunctionNames = new HashMap <String, String> ();
   
   /**
    * Fills the static name map lazily, only while it is empty, so repeated calls from
    * getInverseFunctionName cost one size check. The map is static, so every instance reads the
    * same table.
    */
   public static void initInverseFunctionNames()
   {
	   if(inverseFunctionNames.size() == 0)
	   {
		   // Pairs of function name and inverse name. Unlike InverseFunctions, this table has no
		   // entries for sinh, cosh, tanh or log10, so getInverseFunctionName returns null for
		   // them.
		   String [][] funcNames = {{"sin", "asin"},
				   				 {"cos", "acos"},
				   				 {"tan", "atan"},
				   				 {"log", "exp"},
				   				 {"exp", "log"},
				   				 {"asin", "sin"},
				   				 {"acos", "cos"},
                                 {"atan", "tan"}};
		   
		   // Each row is stored with key row[0] and value row[1]; a repeated key would overwrite
		   // the earlier value.
		   for(String [] row : funcNames)
			   inverseFunctionNames.put(row[0], row[1]);
	   }
   }
   
   /**
    * Returns the inverse name from the static table, for example "asin" for "sin" and "log" for
    * "exp", or null for any name not in the table.
    */
   public static String getInverseFunctionName(String funcName)
   {
	   initInverseFunctionNames();
	   return inverseFunctionNames.get(funcName);
   }
   
   /**
    * Scans the public methods that reflection reports for FunctionCalculator and returns true on
    * the first name match. Parameter types are not compared, so only the name decides.
    */
   public boolean isKnownFunction(String funcName)
   {
	   Class reflectedClass = FunctionCalculator.class;
	   Method [] methods = reflectedClass.getMethods();
	   for(Method method : methods)
	   {
		   String methodName = method.getName();
		   if(methodName.equals(funcName))
			   return true;
	   }
	   return false;
   }
   
   /**
    * Same name scan as isKnownFunction, but over InverseFunctions; it tells whether
    * getInverseFunction can supply a formula for the name.
    */
   public boolean isKnownInverseFunction(String funcName)
   {
	   Class reflectedClass = InverseFunctions.class;
	   Method [] methods = reflectedClass.getMethods();
	   for(Method method : methods)
	   {
		   String methodName = method.getName();
		   if(methodName.equals(funcName))
			   return true;
	   }
	   return false;
   }
   
   /**
    * Looks up a no-argument method named funcName on InverseFunctions and returns its formula
    * string. An unknown name throws NoSuchMethodException, whose trace is printed before null is
    * returned, so callers must check for null.
    */
   public String getInverseFunction(String funcName)
   {
	   Class reflectedClass = InverseFunctions.class;
	   Class [] paramTypes = new Class[0];
	   try
	   {
		   // getDeclaredMethod finds only the inner class's own methods, matched on the exact name
		   // and an empty parameter list.
		   Method method = reflectedClass.getDeclaredMethod(funcName, paramTypes);
		   try
		   {
			   Object obj = method.invoke(inverseFunctions);
			   return (String) obj;
		   }
		   catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		   {
			   e.printStackTrace();
		   }		   
	   }
	   catch (NoSuchMethodException | SecurityException e)
	   {
		   e.printStackTrace();
	   }
	   return null;
   }
   
   /**
    * Rewrites the list in place, dropping the last two characters of each entry. This turns names
    * shaped like the output of getFunctionNames, such as "sin()", back into "sin".
    */
   private void stripBrackets(ArrayList<String> functions)
   {
	   ArrayList <String> temp = new ArrayList<String>();
	   for(String function : functions)
	   {
		   // Cutting a fixed two characters assumes each entry ends with the "()" suffix and has
		   // at least two characters; a shorter entry makes substring throw.
		   function = function.substring(0, function.length() - 2);
		   temp.add(function);
	   }
	   functions.clear();
	   functions.addAll(temp);
   }   
   
   /**
    * Lists the built-in function names with "()" appended, for example "exp()". The order is
    * whatever reflection returns, which the language does not fix.
    */
   public static ArrayList<String> getFunctionNames()
   {
	   ArrayList <String> functions = new ArrayList<String>();
	   Class reflectedClass = FunctionCalculator.class;
	   Method [] methods = reflectedClass.getMethods();
	   for(Method method : methods)
	   {
		   // getMethods also reports public methods inherited from Object, so the declaring class
		   // is compared with FunctionCalculator's binary name to keep only the built-ins. This
		   // string must change if the class or its package is renamed.
		   Class cls = method.getDeclaringClass();
		   String clsName = cls.getName();
		   if(clsName.equals("mathlib.javaccTree.Tnode$FunctionCalculator"))
		   {
			   String methodName = method.getName();
			   functions.add(methodName + "()");
		   }
	   }
	   return functions;
   }
   
   /**
    * Same as getFunctionNames, but for InverseFunctions; it lists the names getInverseFunction
    * accepts, each with "()" appended.
    */
   public static ArrayList<String> getInverseFunctionNames()
   {
	   ArrayList <String> functions = new ArrayList<String>();
	   Class reflectedClass = InverseFunctions.class;
	   Method [] methods = reflectedClass.getMethods();
	   for(Method method : methods)
	   {
		   Class cls = method.getDeclaringClass();
		   String clsName = cls.getName();
		   if(clsName.equals("mathlib.javaccTree.Tnode$InverseFunctions"))
		   {
			   String methodName = method.getName();
			   functions.add(methodName + "()");
		   }
	   }
	   return functions;
   }

   public	Tnode()
   {}

   public Tnode(Element.ElementType type, String id)
   {
      super(type, id);
   }

   public Tnode(ElementType type, Number number) 
   {	   
	   super(type, number);
   }

   public Tnode(ElementType type, Expression expression)
   {
	   super(type, expression);
   }

   public Tnode(Element elem) 
   {	   
	   super(elem);
   }

   /**
    * Creates an empty node that points to parent. The parent's children list is not updated here,
    * so the caller must also call addChild on the parent.
    */
   public Tnode(Tnode parent) 
   {
	   this.parent = parent;
   }
   
   /**
    * argExpressions is the argument list read by evaluation, equality, dependency checks and root
    * printing. It is separate from arguments, which printing and the power-node accessors use, and
    * filling one list does not fill the other.
    */
   public void addArgExpression(Expression exp)
   {
	   argExpressions.add(exp);
   }

   public ArrayList <Expression> getArgExpressions()
   {
	   return argExpressions;
   }

   public void clearArgExpressions()
   {
	   argExpressions = new ArrayList <Expression> ();
   }

   /**
    * clearArgExpressions first allocates a new list, so a list obtained earlier from
    * getArgExpressions keeps its old contents. addAll then copies references, so the Expression
    * objects themselves are shared with the caller's list.
    */
   public void setArgExpressions(ArrayList <Expression> expressions)
   {
	   clearArgExpressions();
	   argExpressions.addAll(expressions);
   }

   /**
    * Stores the argument as an Expression: an EXPRESSION node's expression is cloned, and any
    * other node is converted by AnalyticCalc.makeExpression. The Tnode itself is not kept.
    */
   public void addFunctionArgument(Tnode argument)
   {
	   if(argument.type.equals(ElementType.EXPRESSION) == true)
		   arguments.add(argument.expression.clone());
	   else
	   {
		   // make an expression from it:
		   Expression expArg = calc.makeExpression(argument);
		   
		   arguments.add(expArg);
	   }   
   }
   
   // use to add function argument as expression not as Tnode - Tnode does not deal with operations
   // acting on trees and we need to add other operations, not only children trees for a node/parent
   public void addFunctionArgument(Expression expArg)
   {
	   // The expression is cloned, so later changes to the caller's expression do not reach this
	   // node.
	   arguments.add(expArg.clone());
   }
   
   // warning - all function arguments are nodes - not complete expressions
   public ArrayList <Tnode> getFunctionArguments()
   {
	   // Rebuilds argsNodes from arguments on every call and returns that same list object. A list
	   // returned earlier is therefore overwritten by the next call to this method or to
	   // getFunctionArgumentsAsNodesForTreeOperationsOnly; copy it if it must survive.
	   argsNodes.clear();
	   for(Expression exp : arguments)
		   argsNodes.add(calc.makeNodeFromExpression(exp));
	   return argsNodes;
   }
   
   // get function arguments as simple nodes when possible - this is good only for use with operations acting on trees
   public ArrayList <Tnode> getFunctionArgumentsAsNodesForTreeOperationsOnly()
   {
	   // Shares argsNodes with getFunctionArguments, so the same overwrite rule applies.
	   argsNodes.clear();
	   for(Expression exp : arguments)
	   {		   
		   // Only a single-term expression with exactly one element can be returned as a plain
		   // node; every other argument goes through makeNodeFromExpression at the end of the
		   // loop.
		   if(exp.isOneTermExpression() == true)
		   {
			   Term term = exp.getTerm(0);
			   ArrayList <Tnode> elements = term.getElements();
			   if(elements.size() == 1)
			   {
				   Tnode node = elements.get(0);
				   
				   // check for - applied to a number - it will show as -number but should be negative number:
				   if((node.type.equals(ElementType.NUMBER) == true) &&
						   (term.getOperation().equals(Term.Operation.MINUS) == true))
				   {
					   // A minus term around a number is folded into the number. For the term -5,
					   // the node's value 5 is multiplied by -1 and set on a clone, giving a node
					   // of -5.0 while the stored expression's node keeps 5.
					   Double value = node.getNumericalValue() * (-1);
					   node = node.clone();
					   node.setDouble(value);					   
				   }
				   
				   // possible simple node - return this:
				   argsNodes.add(node);
				   // Skips the fallback conversion below for this argument.
				   continue;
			   }
		   }
		   
		   // not simple enough node - return it as collapsed expression:
		   argsNodes.add(calc.makeNodeFromExpression(exp));
	   }
	   
	   return argsNodes;
   }
   
   /**
    * Returns the internal list itself, so edits by the caller change this node's arguments.
    */
   public ArrayList <Expression> getFunctionArgumentsAsExpressions()
   {
	   return arguments;
   }
   
   /**
    * Unwraps a single-term, single-element expression to that element, without consulting the
    * term's operation. Any other expression is turned into a node by AnalyticCalc. The printing
    * methods use this to see the outermost part of an argument.
    */
   private Tnode getRealNodeFromExpression(Expression exp)
   {	   
	   if(exp.isOneTermExpression() == true)
	   {
		   Term term = exp.getTerm(0);
		   ArrayList <Tnode> elements = term.getElements();
		   if(elements.size() == 1)
		   {
			   Tnode node = elements.get(0);
			   return node;
		   }
	   }
	   return calc.makeNodeFromExpression(exp);
   }
   
   /**
    * Builds a node from the stored expression through AnalyticCalc on every call. An index at or
    * past the end gives null, so the power accessors return null on a node with fewer than two
    * arguments.
    */
   public Tnode getFunctionArgument(int index)
   {
	   if(index < arguments.size())
	   {
		   return calc.makeNodeFromExpression(arguments.get(index));		   
	   }
	   else
		   return null;
   }
   
   /**
    * Replaces the arguments with expressions made from each node, in order; an empty list leaves
    * the node with no arguments.
    */
   public void setFunctionArguments(ArrayList <Tnode> args)
   {
	   arguments.clear();
	   for(Tnode node : args)
		   arguments.add(calc.makeExpression(node));
   }
   
   public void clearFunctionArguments()
   {
	   arguments.clear();
   }

   /**
    * Power nodes count as functions too, since they are FUNCTION nodes named "^".
    */
   public boolean isFunction()
   {
	   if(type == ElementType.FUNCTION)
		   return true;
	   else
		   return false;
   }
   
   public boolean isEmpty()
   {
      return super.isEmpty();
   }
   
   /**
    * Compares the printed form exactly, so brackets and the spaces toString puts around + and -
    * must match as well.
    */
   public boolean similarNode(String strNode)
   {
      String thisNodeStr = this.toString();
      
      if(thisNodeStr.equals(strNode) == true)
         return true;
      else
    	  return false;
     }
   
   /**
    * Removes one enclosing pair of brackets on each side before comparing, so "(x+1)" matches
    * "x+1". strNode must not be empty, because charAt(0) is read first.
    */
   public boolean similarNodeStripBrackets(String strNode)
   {
	   if((strNode.charAt(0) == '(') &&
			   (strNode.charAt(strNode.length() - 1) == ')'))
		   strNode = strNode.substring(1, strNode.length() - 1);
      String thisNodeStr = this.toString();
      
      if((thisNodeStr.charAt(0) == '(') &&
    		  (thisNodeStr.charAt(thisNodeStr.length() - 1) == ')'))
    	  thisNodeStr = thisNodeStr.substring(1, thisNodeStr.length() - 1);
      
      if(thisNodeStr.equals(strNode) == true)
         return true;
      else
    	  return false;
     }
   
   /**
    * Resets Element's state, then drops the parent and replaces children and both argument lists
    * with new lists, so lists handed out earlier keep their old contents.
    */
   public void clear()
   {
      super.clear();
      parent = null;
      children = new ArrayList<Tnode> ();
      arguments = new ArrayList<Expression> ();
      argExpressions = new ArrayList<mathlib.javaccTree.Expression> ();
   }

   /**
    * Copies every field from node by reference, including the children and both argument lists.
    * Afterwards the two nodes share those lists, and a change made through one shows in the other.
    * The parent reference is copied too, but this node is not added to that parent's children.
    */
   public void makeEqualTo(Tnode node)
   {
	   super.clear();
	   parent = null;
	   children = new ArrayList<Tnode> ();
	   arguments = new ArrayList<Expression> ();
	   argExpressions = new ArrayList<mathlib.javaccTree.Expression> ();
	      
	   this.type = node.type;
	   this.numSubType = node.numSubType;
	   this.number = node.number;
	   this.identifier = node.identifier;
	   this.expression = node.expression;
	   this.functionBody = node.functionBody;
	   this.parent = node.parent;
	   this.children = node.children;
	   this.arguments = node.arguments;
	   this.argExpressions = node.argExpressions;
   }
   
   // check if nodes are equal:
   // note - this does not do checks deep in the tree
   public boolean equal(Tnode node)
   {	   	   
	   // Operations compare only their symbol, so two "+" nodes are equal whatever their children
	   // hold.
	   if((type.equals(ElementType.OPERATION) == true) &&
			   (node.type.equals(ElementType.OPERATION) == true))
	   {
		   return identifier.equals(node.identifier);
	   }
   
	   if((type.equals(ElementType.NUMBER) == true) &&
			   (node.type.equals(ElementType.NUMBER) == true))
	   {
		   // Numbers are compared through getDouble with exact ==, so no tolerance is applied to
		   // rounding differences.
		   double thisVal = getDouble();
		   double otherVal = node.getDouble();
		   if(thisVal == otherVal)
			   return true;
		   else
			   return false;
	   }	   

	   if((type.equals(ElementType.IDENTIFIER) == true) &&
			   (node.type.equals(ElementType.IDENTIFIER) == true))
	   {
		   return identifier.equals(node.identifier);
	   }

	   // Power nodes are handled before the general FUNCTION case because a power is also a
	   // FUNCTION node. Bases and exponents are rebuilt from the arguments list and compared with
	   // this same shallow rule.
	   if((isPowerNode() == true) &&
			   (node.isPowerNode() == true))
	   {
		   Tnode baseNode = getFunctionArgument(0);
		   Tnode powerNode = getFunctionArgument(1);
		   
		   Tnode baseNodeOther = node.getFunctionArgument(0);
		   Tnode powerNodeOther = node.getFunctionArgument(1);
		   
		   if((baseNode.equal(baseNodeOther) == true) &&
				   (powerNode.equal(powerNodeOther) == true))
		   {
			   return true;
		   }
		   else
			   return false;
	   }
	   
	   // Other functions need the same name. If either side has no real value, the argExpressions
	   // are compared pairwise; otherwise the real values decide. So sin(x) and sin(y) differ,
	   // while sin(1+1) and sin(2) can compare equal by value.
	   if((type.equals(ElementType.FUNCTION) == true) &&
			   (node.type.equals(ElementType.FUNCTION) == true))
	   {
		   if(identifier.equals(node.identifier) == false)
			   return false;
		   
		   if((hasNumericalValue() == false) ||
				   (node.hasNumericalValue() == false))
		   {
			   // check for each argument - they are much simpler than full expressions:
			   boolean allEqual = true;
			   ArrayList <Expression> args = getArgExpressions();
			   ArrayList <Expression> argsOthers = node.getArgExpressions();		   
			   if(args.size() == argsOthers.size())
			   {
				   for(int k = 0; k < args.size(); k++)
				   {
					   Expression expression = args.get(k);
					   if(expression.equal(argsOthers.get(k)) == false)
					   {
						   allEqual = false;
						   break;
					   }
				   }
			   }
			   else
				   allEqual = false;
			   
			   return allEqual;
		   }
		   
		   // both have numerical values:
		   if(getNumericalValue().doubleValue() == node.getNumericalValue().doubleValue())
			   return true;
		   else
			   return false;
	   }
	   
	   if((type.equals(ElementType.EXPRESSION) == true) &&
			   (node.type.equals(ElementType.EXPRESSION) == true))
	   {
		   return expression.equal(node.expression);
	   }

	   // When only one side is an EXPRESSION, it is collapsed to a single node and the comparison
	   // is repeated. An expression that cannot be collapsed gives null and is then unequal to the
	   // other node.
	   if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   Tnode expNode = expression.collapseToNode();
		   if(expNode == null)
			   return false;
		   else
			   return expNode.equal(node);
	   }
	   
	   else if(node.type.equals(ElementType.EXPRESSION) == true)
	   {
		   Tnode expNode = node.expression.collapseToNode();
		   if(expNode == null)
			   return false;
		   else
			   return equal(expNode);
	   }

	   return false;
   }

   /**
    * Equal only when both numbers have the same numeric subtype and equal boxed values: a DOUBLE
    * 2.0 and an INTEGER 2 give false. A subtype other than DOUBLE, FLOAT or INTEGER always gives
    * false. Double.equals also treats 0.0 and -0.0 as different.
    */
   public boolean equalNumbers(Tnode node)
   {
	   if(numSubType.equals(node.numSubType) == true)
	   {
		   if(numSubType.equals(ElementType.DOUBLE) == true)
		   {
			   if(getDouble().equals(node.getDouble()) == true)
				   return true;
		   }
		   else if(numSubType.equals(ElementType.FLOAT) == true)
		   {
			   if(getFloat().equals(node.getFloat()) == true)
				   return true;
		   }
		   else if(numSubType.equals(ElementType.INTEGER) == true)
		   {
			   if(getInteger().equals(node.getInteger()) == true)
				   return true;
		   }
	   }
	   
	   return false;
   }
   
   /**
    * True only when a complex value can be computed and ComplexNumber reports it as real; the node
    * i, or a node that cannot be evaluated, gives false. Each call runs a full evaluation.
    */
   public boolean hasNumericalValue()
   {
	   ComplexNumber complexNumber = getComplexValue();
	   if(complexNumber == null)
		   return false;
	   else if(complexNumber.isReal() == true)
		   return true;
	   else
		   return false;
   }
   
   // ask for complex value - it stores real and imaginary parts if exist:
   public ComplexNumber getComplexValue()
   {   
	   // Dispatches on the node kind: NUMBER, power, EXPRESSION, named FUNCTION and the identifier
	   // i each produce a value. Every other node, including other identifiers and operations,
	   // returns null, meaning it cannot be evaluated. In the power and built-in function
	   // branches, a null from a sub-part is returned as null.
	   if(type.equals(ElementType.NUMBER) == true)
	   {
		   ComplexNumber complexNumber = new ComplexNumber(getDouble());
		   return complexNumber;
	   }
	   
	   // power node:
	   else if(isPowerNode() == true)
	   {
		   // Base and exponent are rebuilt as nodes from the arguments list and evaluated
		   // recursively.
		   Tnode baseNode = getFunctionArgument(0);
		   Tnode powerNode = getFunctionArgument(1);
		   
		   ComplexNumber baseValueComplex = baseNode.getComplexValue();
		   ComplexNumber powerValueComplex = powerNode.getComplexValue();   
		   if((baseValueComplex == null) ||
				   (powerValueComplex == null))
			   return null;
		   
		   // check if complex numbers power is needed:
		   if(baseValueComplex.isReal() == false)
		   {
			   // not real - this requires calculations of complex power:
			   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
		   }
		   else
		   {
			   // base is real:
			   
			   // check for imaginary part of the power:
			   Double powerImag = powerValueComplex.getImaginary();		   
			   // Exact real arithmetic is tried only when the exponent has no imaginary part; a
			   // null imaginary part counts as zero.
			   if((powerImag == null) ||
				   (powerImag == 0.0))
			   {
				   // imaginary part does not exist or is zero - check the real part only:
				   Double baseValue = baseValueComplex.getReal();				   
				   // A base of zero or more with a real exponent uses Math.pow, so 4^0.5 gives
				   // 2.0.
				   if(baseValue >= 0.0)
				   {
					   if(powerValueComplex.isReal() == true)					   
					   {
						   // take the standard Java pow function:
						   Double res = Math.pow(baseValue, powerValueComplex.getReal());
						   ComplexNumber cn = new ComplexNumber(res);
						   return cn;
					   }
				   }
				   // base is negative and power is real:
				   else if(powerValueComplex.isReal() == true)
				   {
					   // result can be negative or imaginary:
					   // base x may be negative and power may be a rational number with odd denominator
					   
					   // process the power value:
					   Term termTest = new Term(powerNode);
					   // A negative base needs care because Math.pow returns NaN for a negative
					   // base and a non-integer exponent. The exponent is therefore inspected as a
					   // Term to find a fraction of the form 1/n.
					   boolean rational = termTest.isRationalNumber();
					   if(rational == true)
					   {
						   Double nominators = termTest.getCombinedConstNom();
						   Double denominators = termTest.getCombinedConstDenom();
						   // Only unit numerators take the exact path; any other numerator, such
						   // as in 2/3, goes to ComplexMath.
						   if(nominators == 1.0)
						   {							
							   // The low bit of the denominator gives its parity. For (-4)^(1/2)
							   // the denominator 2 is even, so the result comes from ComplexMath.
							   if((denominators.intValue() & 0x1) == 0)
							   {
								   // even denominator case - calculate in complex numbers:
								   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
							   }
							   else if(baseValue == -1.0)
								   
							   {
								   // simple case base = -1, power is odd:
								   Double res = -1.0;
								   // With base -1 and an odd denominator the result is exactly -1,
								   // as for (-1)^(1/3).
								   ComplexNumber cn = new ComplexNumber(res);
								   return cn;									   
							   }
							   else if(baseValue < 0.0)
							   {								   
								   // make result negative:
								   Double res = -1.0 * Math.pow(-baseValue, nominators / denominators);
								   // For other negative bases, the odd root of the absolute value
								   // is taken and negated, so (-8)^(1/3) gives -1 * 8^(1/3) = -2.
								   ComplexNumber cn = new ComplexNumber(res);
								   return cn;
							   }
							   else
							   {
								   // make calculations in complex numbers: 
								   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
							   }
						   } // nominators == 1.0?
						   else
						   {
							   // nominators are not 1:
							   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
						   }
					   } // rational?
					   else
					   {
						   // power is not a rational number - check if it is an integer:
						   Double p = powerValueComplex.getReal();
						   // When the Term check does not report a rational exponent, a
						   // whole-number exponent still uses Math.pow, which is defined for
						   // negative bases: (-3)^2 gives 9.0. Any other exponent goes to
						   // ComplexMath.
						   if((p - p.intValue()) == 0.0)
						   {
							   Double res = Math.pow(baseValue, powerValueComplex.getReal());
							   ComplexNumber cn = new ComplexNumber(res);
							   return cn;							   
						   }
						   else
						   {
							   // not an integer - perform conversions to complex numbers:
							   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);										   
						   }
					   } // not rational
				   } // base is negative and power is real?
				   else
				   {
					   // complex result:
					   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
				   }
			   } // imaginary part == 0?
			   else
			   {
				   // complex result - just perform conversions to complex numbers:
				   return complexMat.raiseOnPower(baseValueComplex, powerValueComplex);
			   }
		   } // base is real
	   }
	   
	   // expression?
	   else if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   return expression.getComplexValue();
	   }
	   
	   // function?
	   else if((type.equals(ElementType.FUNCTION) == true) &&
			   (identifier.equals("^") == false))
	   {
		   // A built-in function is evaluated from its first argExpression only. The argument is
		   // evaluated first, and a null value makes the whole function null.
		   if(isKnownFunction(identifier) == true)
		   {
			   // calculate this internally:
			   
			   Expression argument = getArgExpression(0);
			   ComplexNumber argValue = argument.getComplexValue();
			   if(argValue == null)
			   {
				   // cannot be calculated:
				   return null;
			   }

			   // The method is found by the node's identifier with one ComplexNumber parameter, so
			   // the identifier must match a FunctionCalculatorComplex method exactly. Reflection
			   // failures print a trace and give null.
			   Class reflectedClass = FunctionCalculatorComplex.class;
			   Class [] paramTypes = new Class[1];
			   paramTypes[0] = ComplexNumber.class;
			   try
			   {
				   Method method = reflectedClass.getDeclaredMethod(identifier, paramTypes);
				   try
				   {
					   return (ComplexNumber) method.invoke(functionCalculatorComplex, argValue);   
				   }
				   catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
				   {
					   e.printStackTrace();
					   return null;
				   }		   
			   }
			   catch (NoSuchMethodException | SecurityException e)
			   {
				   e.printStackTrace();
				   return null;
			   }
		   }
		   else
		   {
			   // check if function is defined by an expression:
			   Tnode funcDefNode = calc.getFunctionDefinition(identifier);
			   // Functions that are not built in are looked up as user definitions through
			   // AnalyticCalc. Each argument name of the definition is replaced, in a clone of the
			   // body, by the matching call argument wrapped as an EXPRESSION node. So for a
			   // definition f(x) with body x^2, the call f(3) evaluates that body with 3 in place
			   // of x.
			   if(funcDefNode != null)
			   {
				   // The call must carry at least as many argExpressions as the definition has
				   // argument names, because they are matched by position.
				   ArrayList <Expression> argValues = getArgExpressions();				   				   
				   ArrayList <Tnode> argNames = funcDefNode.getFunctionArguments();
				   // Cloning the body keeps the stored definition unchanged by the replacements
				   // below.
				   Expression funcExpression = funcDefNode.functionBody.clone();
				   
				   // replace function argument names with their values/expressions/nodes:
				   for(int n = 0; n < argNames.size(); n++)
				   {
					   String argName = argNames.get(n).identifier;
					   Expression expArgVal = argValues.get(n);
					   
					   Tnode funcExpressionNode = new Tnode(ElementType.EXPRESSION, expArgVal);
					   funcExpression.replaceIdentifier(argName, funcExpressionNode);
				   }

				   // store the function body as this node's expression, evaluate it,
				   // and return final result:
				   this.expression = funcExpression;
				   // Evaluation here has a side effect: the substituted body is stored as this
				   // node's expression before it is evaluated.
				   return this.expression.getComplexValue();
			   }
			   else
			   {
				   // function is not defined:
				   return null;
			   }
		   }
	   }
	   
	   // imaginary?:
	   else if((type.equals(ElementType.IDENTIFIER) == true) &&
			   (identifier.equals("i") == true))
	   {
		   // The identifier i is the imaginary unit, value 0 + 1i; any other identifier has no
		   // value here.
		   ComplexNumber complexNumber = new ComplexNumber(0.0, 1.0);
		   return complexNumber;
	   }
	   
	   return null;
   }   
    
   // build exp() expression for x^power form:
   private Expression buildExpExpresssion(Double base, Double power)
   {
	   // Builds the expression (-base)^power * exp(PI*power*i), the polar form of a negative base
	   // raised to power. Base -4 and power 0.5 give 2 * exp(1.5707...*i). base must be negative
	   // for the first factor to be a real power of a non-negative number.
	   Double result1 = Math.pow(-base, power);
	   Tnode nodeConstPower = new Tnode(ElementType.DOUBLE, result1);
	   
	   Tnode nodeExp = new Tnode(ElementType.FUNCTION, "exp");
	   
	   Double arg = Math.PI * power;
	   Tnode nodeArg = new Tnode(ElementType.DOUBLE, arg);
	   
	   Tnode star = new Tnode(ElementType.OPERATION, "*");
	   Tnode nodei = new Tnode(ElementType.IDENTIFIER, "i");
	   
	   // The exponent of exp is a one-term expression of the form nodeArg * i, attached to the exp
	   // node as an argExpression.
	   Term term = new Term(nodeArg);
	   term.addElement(star);
	   term.addElement(nodei);

	   Expression expArg = new Expression();
	   expArg.addTerm(term);		   
	   nodeExp.addArgExpression(expArg);
	   
	   // A new "*" node is made instead of reusing the first one, which already belongs to the
	   // exponent term.
	   star = new Tnode(ElementType.OPERATION, "*");
	   term = new Term(nodeConstPower);
	   term.addElement(star);
	   term.addElement(nodeExp);
	   
	   Expression expExp = new Expression();
	   expExp.addTerm(term);
	   
	   return expExp;
   }
   
   // only real values:
   public Double getNumericalValue()
   {   
	   // Real view of getComplexValue. It returns null both when the node cannot be evaluated and
	   // when its value is not real, so callers cannot tell these two cases apart.
	   ComplexNumber complexNumber = getComplexValue();
	   if(complexNumber == null)
		   return null;
	   else if(complexNumber.isReal() == false)
		   return null;
	   else
		   return complexNumber.getReal();
   }

   /**
    * Invokes the FunctionCalculator method named funcName with one Double argument. A missing
    * method or a failing call prints a trace and returns null, and that null is then passed to the
    * ComplexNumber constructor in the sin and cos callers.
    */
   private Double callRealFunction(String funcName, Double argValue)
   {
	   Class reflectedClass = FunctionCalculator.class;
	   Class [] paramTypes = new Class[1];
	   paramTypes[0] = Double.class;
	   try
	   {
		   Method method = reflectedClass.getDeclaredMethod(funcName, paramTypes);
		   try
		   {
			   Object obj = method.invoke(functionCalculator, argValue);
			   return (Double) obj;
		   }
		   catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		   {
			   e.printStackTrace();
		   }		   
	   }
	   catch (NoSuchMethodException | SecurityException e)
	   {
		   e.printStackTrace();
	   }
	   return null;	   
   }
   
   /**
    * A power is a FUNCTION node named "^"; its base and exponent are the first and second entries
    * of the arguments list.
    */
   public boolean isPowerNode()
   {
	   if((type.equals(ElementType.FUNCTION) == true) &&
			   (identifier.equals("^") == true))
	   {
		   return true;
	   }
	   else
		   return false;
   }

   /**
    * Returns null when the node has no arguments.
    */
   public Tnode getBaseOfPowerNode()
   {
	   Tnode nodeArg = getFunctionArgument(0);
	   return nodeArg;
   }

   public Tnode getPowerOfPowerNode()
   {
	   Tnode nodePow = getFunctionArgument(1);
	   return nodePow;
   }

   /**
    * A power node matches the name "^".
    */
   public boolean isFunctionWithName(String funcName)
   {
	   if((type.equals(ElementType.FUNCTION) == true) &&
			   (identifier.equals(funcName) == true))
	   {
		   return true;
	   }
	   else
		   return false;
   }

   /**
    * True for a power node whose exponent evaluates to a real whole number, such as x^3 or x^-2.
    * False for x^2.5, or for x^n when n has no value.
    */
   public boolean isPowerNodeWithPowerInteger()
   {
	   if(isPowerNode() == true)
	   {
		   Tnode powerNode = getFunctionArgument(1);
		   if(powerNode.hasNumericalValue() == true)
		   {
			   Double power = powerNode.getNumericalValue();
			   // The fractional-part test uses intValue, which truncates toward zero, so -2.0
			   // leaves zero and counts as whole. Values outside the int range are clamped by
			   // intValue and then fail the test.
			   if((power - power.intValue()) == 0.0)
				   return true;
			   else
				   return false;
		   }
		   else
			   return false;
	   }
	   else
		   return false;
   }

   /**
    * Operations never depend on a variable here, because their children are not visited.
    * Identifiers match by name, powers check base and then exponent, other functions scan their
    * argExpressions, expressions delegate, and numbers give false.
    */
   public boolean isDependingOnVariable(String varName)
   {
	   if(type.equals(ElementType.OPERATION) == true)
	   {
		   return false;
	   }

	   else if(type.equals(ElementType.IDENTIFIER) == true)
	   {
		   if(identifier.equals(varName) == true)
			   return true;
		   else
			   return false;
	   }
	   
	   else if(isPowerNode() == true)
	   {
		   // do for both base and power:
		   Tnode base = getBaseOfPowerNode();
		   if(base.isDependingOnVariable(varName) == true)
			   return true;
		   
		   Tnode power = getPowerOfPowerNode();
		   if(power.isDependingOnVariable(varName) == true)
			   return true;
		   
		   return false;
	   }
	   
	   else if(type.equals(ElementType.FUNCTION) == true)
	   {
		   ArrayList <Expression> args = getArgExpressions();
		   for(Expression expression : args)
		   {
			   if(expression.isDependingOnVariable(varName) == true)
				   return true;
		   }

		   return false;
	   }
	   
	   // type is EXPRESSION?
	   else if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   if(expression.isDependingOnVariable(varName) == true)
			   return true;
		   else
			   return false;
	   }

	   return false;
   }
   
   // assuming it is power node && power, the function returns power value as Integer, 
   // i.e. only integer power values are allowed, otherwise null is returned:
   public Integer getPowerNodeWithPowerInteger()
   {
	   // Same test as isPowerNodeWithPowerInteger, but it returns the exponent as an Integer, such
	   // as 3 for x^3.0. It returns null for a node that is not a power, an exponent that is not
	   // whole, or an exponent that cannot be evaluated.
	   if(isPowerNode() == true)
	   {
		   Tnode powerNode = getFunctionArgument(1);
		   if(powerNode.hasNumericalValue() == true)
		   {
			   Double power = powerNode.getNumericalValue();
			   if((power - power.intValue()) == 0.0)
				   return power.intValue();
			   else
				   return null;
		   }
		   else
			   return null;
	   }
	   else
		   return null;
   }

   /**
    * True only when the base, rebuilt as a node, is an EXPRESSION of one term, so a bare
    * identifier base gives false. The node must have at least one argument, because a null base
    * would be dereferenced.
    */
   public boolean isOneTermBaseOfPowerNode()
   {
	   Tnode baseNode = getFunctionArgument(0);
	   if(baseNode.type.equals(ElementType.EXPRESSION) == true)
	   {
		   if(baseNode.expression.isOneTermExpression() == true)
		   {
			   return true;
		   }
	   }
	   
	   return false;
   }
   
   /**
    * Copies Element's fields through Element.clone, then adds cloned copies of both argument lists
    * and of the children. The recursion copies the whole subtree, and each copied child's parent
    * points at its new parent; the clone's own parent is not set.
    */
   public Tnode clone()
   {
	   Element elem = super.clone();
	   Tnode clone = new Tnode(elem);
	   
	   for(Expression expr : arguments)
	   {
		   clone.addFunctionArgument(expr.clone());
	   }
	   
	   for(Expression exp : argExpressions)
	   {
		   clone.addArgExpression(exp.clone());
	   }
	   
	   for(Tnode child : children)
	   {
		   Tnode clonedChild = child.clone();
		   clonedChild.setParent(clone);
		   clone.addChild(clonedChild);
	   }
	   
	   return clone;
   }
   
   // clone already copies the children, each with its own children, and sets their parent
   public Tnode cloneDeep()
   {
	   // Returns exactly what clone returns.
	   return clone();
   }

   /**
    * Returns Element.clone of this node, typed as Element.
    */
   public Element produceElement()
   {
	   return super.clone();
   }
   
   /**
    * Removes the first child that matches node under the list's equals, then clears node's parent
    * link even when node was not among the children.
    */
   public void removeNodeFromChildren(Tnode node)
   {
	   children.remove(node);
	   node.setParent(null);
   }
   
   /**
    * Puts toNode in fromNode's place; nothing changes when fromNode is not a child. The parent
    * links of both nodes are left as they were, so callers must set toNode's parent themselves.
    */
   public void replaceNodes(Tnode fromNode, Tnode toNode) 
   {
      int position = findPosition(fromNode);
      if (position != -1) 
      {		 
         children.set(position, toNode);
      }
   }
 
   /**
    * Returns the index of the first child that matches under equals, or -1. Unlike
    * getIndexOfChild, it does not use the structural equal method.
    */
   public int findPosition(Tnode node)
   {
	   for (int k = 0; k < children.size(); k++) 
	   {
		   Tnode n = children.get(k);
		   if (n.equals(node)) 
		   {
			   return k;
		   }
	   }
	   
	   return -1;
   }

   public void setParent(Tnode parent)
   {
	   this.parent = parent;
   }

   public Tnode getParent()
   {
	   return parent;
   }

   public void addChild(Tnode node)
   {
	   children.add(node);
   }
   
   /**
    * Rebuilds the children list so that node lands at index. With children [a, b], index 1 gives
    * [a, node, b] and index 2 gives [a, b, node]. A negative index, or one past the end, matches
    * no position, so node is not added.
    */
   public void addChild(int index, Tnode node)
   {
      // copy to temporary buffer:
      ArrayList<Tnode> buffer = new ArrayList<Tnode> ();
      
      for(Tnode n : children)
    	  buffer.add(n);
      
      children = new ArrayList<Tnode>(); 
      
      for(int k = 0; k < buffer.size(); k++)
      {
         if(k == index)
            children.add(node);
         
         children.add(buffer.get(k));
      }
      // Appending needs this separate check because the loop only inserts before an existing
      // child.
      if(index == buffer.size())
         children.add(node);
   }

   /**
    * Returns null for an index at or past the end; a negative index still reaches ArrayList.get
    * and throws.
    */
   public Tnode getChild(int index)
   {
	   if(index < getNumChildren())
		   return children.get(index);
	   else
		   return null;
   }
   
   // for tree operations:
   public int getIndexOfChild()
   {
	   // Searches the parent's children with the structural equal method, so when two siblings are
	   // equal, the first one's index is returned even for the second. Returns -1 for a root or
	   // when no sibling matches.
	   if(parent != null)
	   {
		   for(int k = 0; k < parent.children.size(); k++)
		   {
			   if(parent.children.get(k).equal(this) == true)
			   {
				   return k;
			   }
		   }
		   return -1;
	   }
	   else
		   return -1;
   }

   public int getNumChildren()
   {
	   return children.size();
   }   

   public ArrayList <Tnode> getChildren()
   {
	   return children;
   }   
   
   /**
    * Returns the stored expression itself, not a copy, or null for an index past the end.
    */
   public Expression getArgExpression(int index)
   {	   
	   if(index < argExpressions.size())
		   return argExpressions.get(index);
	   else
		   return null;
   }
   
   /**
    * Prints the argument rebuilt as a node through getValusAsString, so expressions lose their
    * outer brackets; returns null for an index past the end.
    */
   public String getFunctionArgumentAsString(int index)
   {	   
	   if(index < arguments.size())
	   {
		   Tnode argNode = getFunctionArgument(index);
		   return argNode.getValusAsString();
	   }
	   else
		   return null;
   }
   
   // check if another node has identical parts with this node except postfactors 
   // (numbers / factors for identifiers) - which become part of the other node 
   // (and this node disappears only for cancel operations):
   public boolean cancelable(Tnode otherNode)
   {
	   // special case - power nodes and variables (identifiers):
	   if((this.isPowerNode() == true) &&
			   (otherNode.isPowerNode() == true))
	   {
		   Tnode thisBase = this.getBaseOfPowerNode();
		   Tnode thisPower = this.getPowerOfPowerNode();		   
		   Tnode otherBase = otherNode.getBaseOfPowerNode();
		   Tnode otherPower = otherNode.getPowerOfPowerNode();
		   
		   // Power nodes with equal bases are cancelable whatever their exponents, as with x^2 and
		   // x^3. When only the exponents are equal, the bases are compared with cancelable itself
		   // rather than with equal.
		   if(thisBase.equal(otherBase) == true)
			   return true;
		   else if(thisPower.equal(otherPower) == true)
		   {
			   return thisBase.cancelable(otherBase);			   
		   }
		   else
			   return false;
	   }
	   
	   // For nodes of the same kind: expressions defer to Expression.cancelable, identifiers need
	   // the same name, functions need equalFunctions, and any two numbers are cancelable.
	   if(type.equals(otherNode.type) == true)
	   {
		   if(type.equals(ElementType.EXPRESSION) == true)
		   {
			   return expression.cancelable(otherNode.expression);
		   }
		   
		   if(type.equals(ElementType.IDENTIFIER) == true)
		   {
			   return identifier.equals(otherNode.identifier);
		   }

		   if(type.equals(ElementType.FUNCTION) == true)
		   {
			   // the power node was already checked so no such problems:
			   return this.equalFunctions(otherNode);			   
		   }

		   if(type.equals(ElementType.NUMBER) == true)
		   {
			   return true;
		   }
	   }
	   else
	   {
		   if((type.equals(ElementType.EXPRESSION) == true) &&
				   (otherNode.type.equals(ElementType.IDENTIFIER) == true))
		   {
			   // An expression is compared with an identifier by its printed text minus the first
			   // and last characters, so the expression (x) matches x. A string of length one is
			   // left whole.
			   String expToCompare = toString();
			   if(expToCompare.length() > 1)
				   expToCompare = expToCompare.substring(1, expToCompare.length() - 1);
			   
			   return otherNode.toString().equals(expToCompare);
		   }
		   else if((otherNode.type.equals(ElementType.EXPRESSION) == true) &&
				   (type.equals(ElementType.IDENTIFIER) == true))
		   {
			   String expToCompare = otherNode.toString();
			   if(expToCompare.length() > 1)
				   expToCompare = expToCompare.substring(1, expToCompare.length() - 1);
			   
			   return toString().equals(expToCompare);
		   }
		   else if((type.equals(ElementType.EXPRESSION) == true) &&
				   (otherNode.isPowerNode() == true))
		   {
			   // Against a power, the comparison uses the power's base with these same rules.
			   Tnode base = otherNode.getBaseOfPowerNode();
			   return cancelable(base);
		   }
		   else if((otherNode.type.equals(ElementType.EXPRESSION) == true) &&
				   (isPowerNode() == true))
		   {
			   Tnode base = getBaseOfPowerNode();
			   return otherNode.cancelable(base);
		   }
		   else if((type.equals(ElementType.EXPRESSION) == true) &&
				   (otherNode.type.equals(ElementType.FUNCTION) == true))
		   {
			   String expToCompare = toString();
			   if(expToCompare.length() > 1)
				   expToCompare = expToCompare.substring(1, expToCompare.length() - 1);
			   
			   return otherNode.toString().equals(expToCompare);
		   }
		   else if((otherNode.type.equals(ElementType.EXPRESSION) == true) &&
				   (type.equals(ElementType.FUNCTION) == true))
		   {
			   String expToCompare = otherNode.toString();
			   if(expToCompare.length() > 1)
				   expToCompare = expToCompare.substring(1, expToCompare.length() - 1);
			   
			   return toString().equals(expToCompare);
		   }
		   else if((type.equals(ElementType.IDENTIFIER) == true) &&
				   (otherNode.isPowerNode() == true))
		   {
			   // An identifier against a power is likewise compared with the base.
			   Tnode base = otherNode.getBaseOfPowerNode();
			   return cancelable(base);
		   }
		   else if((otherNode.type.equals(ElementType.IDENTIFIER) == true) &&
				   (isPowerNode() == true))
		   {
			   Tnode base = getBaseOfPowerNode();
			   return otherNode.cancelable(base);
		   }
		   else if((otherNode.type.equals(ElementType.FUNCTION) == true) &&
				   (isPowerNode() == true))
		   {
			   Tnode base = getBaseOfPowerNode();
			   return otherNode.cancelable(base);
		   }
		   else if((type.equals(ElementType.FUNCTION) == true) &&
				   (otherNode.isPowerNode() == true))
		   {
			   Tnode base = otherNode.getBaseOfPowerNode();
			   return cancelable(base);
		   }		   
	   }    
	   
	   return false;
   }
   
   /**
    * The names must be the same. When both sides evaluate to real values, those values decide;
    * otherwise the argExpressions must match pairwise in count and order.
    */
   private boolean equalFunctions(Tnode node)
   {
	   boolean part4 = false;
	   if(identifier.equals(node.identifier) == true)
	   {		   
		   if((hasNumericalValue() == true) &&
				   (node.hasNumericalValue() == true))
		   {
			   // extract numerical values from this and other sub trees:			   
			   if(getNumericalValue().doubleValue() == node.getNumericalValue().doubleValue())
				   part4 = true;				
		   }
		   else
		   {
			   boolean allEqual = true;
			   ArrayList <Expression> args = getArgExpressions();
			   ArrayList <Expression> argsOthers = node.getArgExpressions();		   
			   if(args.size() == argsOthers.size())
			   {
				   for(int k = 0; k < args.size(); k++)
				   {
					   Expression expression = args.get(k);
					   if(expression.equal(argsOthers.get(k)) == false)
					   {
						   allEqual = false;
						   break;
					   }
				   }
			   }
			   else
				   allEqual = false;
			   
			   part4 = allEqual; 
		   }
	   }

	   return part4;
   }
   
   /**
    * True for a real value with no fractional part, such as -3.0 or 4.0. False for 2.5 or for a
    * node that cannot be evaluated. intValue truncates toward zero and clamps to the int range.
    */
   public boolean hasIntegerValue()
   {
	   if((hasNumericalValue() == true))
	   {
		   Double value = getNumericalValue();
		   if((value - value.intValue()) == 0.0)
				   return true;
	   }
	   
	   return false;
   }
   
   /**
    * Searches identifiers, expressions, the arguments of built-in functions, and the base and
    * exponent of powers. A function that is not built in is not searched and gives false.
    */
   public boolean containsIdentifier(String identifierName)
   {
	   if((type.equals(ElementType.IDENTIFIER) == true) &&
			   (identifier.equals(identifierName) == true))
	   {
		   return true;
	   }
	   else if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   boolean contains = expression.containsIdentifier(identifierName);
		   if(contains == true)
			   return true;
	   }
	   else if((type.equals(ElementType.FUNCTION) == true) &&
			   (identifier.equals("^") == false))
	   {
		   // Checked through argExpressions; the first match returns true.
		   if(isKnownFunction(identifier) == true)
		   {
			   // built in functions - have arguments only of type expression/chain of terms:

			   ArrayList <Expression> arguments = getArgExpressions();
			   for(Expression exp : arguments)
			   {
				   if(exp.containsIdentifier(identifierName) == true)
					   return true;
			   }
		   }
	   }
	   else if(isPowerNode() == true)
	   {
		   Tnode base = getBaseOfPowerNode();
		   Tnode power = getPowerOfPowerNode();
		   
		   if(base.containsIdentifier(identifierName) == true)
			   return true;		   
		   
		   if(power.containsIdentifier(identifierName) == true)
			   return true;		   
	   }
	   
	   return false;
   }

   public String printElement () 
   {
      return toString();
   }

   /**
    * Builds the display text. Whole doubles and floats print without a fraction, so 3.0 prints as
    * "3" while 2.5 keeps number.toString(). + and - get a space on each side, EXPRESSION nodes are
    * wrapped in brackets, and "root" uses its own layout. A power with other than two arguments
    * prints as an empty string.
    */
   public String toString()
   {
      String value = "";
      
      if(type == ElementType.NUMBER)
      {
    	  if(numSubType == ElementType.DOUBLE)
    	  {
    		  double d = getDouble();
    		  // Casting to int truncates, so only values exactly equal to their truncation print
    		  // as integers. Values beyond the int range are clamped and so print with
    		  // number.toString().
    		  int i = (int) d;
    		  
    		  if(d == i)
    			  value = Integer.valueOf(i).toString();
    		  else
    			  value = number.toString();
    	  }
    	  else if(numSubType == ElementType.FLOAT)
    	  {
    		  float d = getFloat();
    		  int i = (int) d;
    		  
    		  if(d == i)
    			  value = Integer.valueOf(i).toString();
    		  else
    			  value = number.toString();
    	  }
    	  else if(numSubType == ElementType.INTEGER)
    	  {
    		  value = number.toString();
    	  }
    	  else
    	  {
    		  value = number.toString();
    	  }
      }
      else if(type == ElementType.IDENTIFIER)
         value = identifier;
      else if(type == ElementType.OPERATION)
      {
         value = identifier;
         
         // for + and - do prefix / postfix with space:
         if(identifier.equals("+") || identifier.equals("-"))
        	    value = " " +  value + " ";
      }
      else if(type == ElementType.FUNCTION)
      {
    	  if(identifier.equals("^") == false)
    	  {
    		  if(identifier.equals("root") == true)
    			  value = printRootFunctionArguments();
    		  else
    		  {
    			  value = identifier;
    			  value = value + printFunctionArguments();
    		  }    		  
    	  }
    	  else
    	  {
    		  // custom printing for powers:
    		  if(arguments.size() == 2)
    		  {
    			  // The base is printed from the stored expression's lone element when that
    			  // element is an operation; otherwise it is printed from the node rebuilt by
    			  // getBaseOfPowerNode. Operations, nested powers and negative numbers get
    			  // brackets, so a base of -2 with exponent 3 prints "(-2)^3".
    			  Tnode node = getRealNodeFromExpression(arguments.get(0));
    			  if(node.type.equals(ElementType.OPERATION) == false)
    				  node = this.getBaseOfPowerNode();
    			  boolean brackets = false;
    			  if(node.type.equals(ElementType.OPERATION) == true)
    				  brackets = true;
    			  else if((node.type.equals(ElementType.FUNCTION) == true) &&
    					  (node.identifier.equals("^") == true))
    				  brackets = true;
    			  else if((node.type.equals(ElementType.NUMBER) == true) &&
    					  (node.number.doubleValue() < 0))
    				  brackets = true;

    			  // The exponent is bracketed only when it is an operation node, so x^2 prints
    			  // without brackets.
    			  Tnode power = getRealNodeFromExpression(arguments.get(1));
    			  if(power.type.equals(ElementType.OPERATION) == false)
    				  power = this.getPowerOfPowerNode();
    			  boolean powerBrackets = power.type.equals(ElementType.OPERATION);
				  // getFormula prints operation nodes through their children and uses toString for
				  // anything else.
				  value = (brackets ? "(" : "") + node.getFormula() + (brackets ? ")" : "") + "^" + 
						  (powerBrackets ? "(" : "") + power.getFormula() + (powerBrackets ? ")" : "");    			  
    		  }
    	  }
      }
      else if(type == ElementType.EXPRESSION)
      {
    	  value = "("  + expression.toString() + ")";
      }
      
      return value;
   }
   
   // string representation which also records the locations of the nodes in the string:
   public String toStringWithLocation(Integer offset, Integer position, Location parent)
   {
		 // Records this node's span in the output as a Location tree. position is the absolute
		 // index of the node's first character, uiSize counts the characters already placed, and
		 // each child is given position plus uiSize as its start.
		 int uiSize = 0;
	     
	     // The location is attached under parent before the text is built, so locations created
	     // during the recursion attach under this one.
	     Location location = new Location(position, Location.LocationType.NODE, this);
	     location.setParent(parent);
	     if(parent != null)
	    	 parent.addChild(location);
	     
		  String value = "";	  
	      if(type == ElementType.NUMBER)
	      {
	    	  if(numSubType == ElementType.DOUBLE)
	    	  {
	    		  double d = getDouble();
	    		  int i = (int) d;
	    		  
	    		  if(d == i)
	    			  value = Integer.valueOf(i).toString();
	    		  else
	    			  value = number.toString();
	    	  }
	    	  else if(numSubType == ElementType.FLOAT)
	    	  {
	    		  float d = getFloat();
	    		  int i = (int) d;
	    		  
	    		  if(d == i)
	    			  value = Integer.valueOf(i).toString();
	    		  else
	    			  value = number.toString();
	    	  }
	    	  else if(numSubType == ElementType.INTEGER)
	    	  {
	    		  value = number.toString();
	    	  }
	    	  else
	    	  {
	    		  value = number.toString();
	    	  }
	      }
	      else if(type == ElementType.IDENTIFIER)
	         value = identifier;
	      else if(type == ElementType.OPERATION)
	      {
	         value = identifier;
	         
	         // for + and - do prefix / postfix with space:
	         if(identifier.equals("+") || identifier.equals("-"))
	        	    value = " " +  value + " ";
	      }
	      else if(type == ElementType.FUNCTION)
	      {
	    	  if(identifier.equals("^") == false)
	    	  {
	    		  // Function calls get their own location type. For sin at position 10, the
	    		  // arguments start at 10 + 3 + 1 = 14, after the name and the opening bracket.
	    		  location.setObjectType(Location.LocationType.FUNCTION);
	    		  
	    		  value = identifier;
	    		  uiSize += value.length();
	    		  
	    		  uiSize++;	// for bracket '(' 
	    		  value = value + printFunctionArgumentsWithLocation(position + uiSize, location);
	    	  }
	    	  else
	    	  {
	    		  // custom printing for powers:
	    		  
	    		  if(arguments.size() == 2)
	    		  {
	    			  // keep this simple - only if base and power are one term expressions else use brackets:
	    			  Expression baseExpr = arguments.get(0);
	    			  // Unlike toString, brackets here depend on the expressions' shape. A base or
	    			  // exponent stays bare only when it is one plus-term holding one element that
	    			  // needs no brackets; everything else is bracketed.
	    			  Expression powerExpr = arguments.get(1);
	    			  
	    			  boolean baseNeedsBrackets = true;
	    			  boolean powerNeedsBrackets = true;
	    			  if(baseExpr.isOneTermExpression() == true)
	    			  {
	    				  Term term = baseExpr.getTerm(0);
	    				  if(term.getOperation().equals(Term.Operation.PLUS) == true)
	    				  {
	    					  if(term.getElements().size() == 1)
	    					  {
	    						  Tnode node = term.getElement(0);
	    						  baseNeedsBrackets = node.needBracketsIfItIsABaseOfPowerNode();
	    					  }
	    					  else
	    						  baseNeedsBrackets = true; 
	    				  }
	    				  else
	    					  baseNeedsBrackets = true;
	    			  }
	    			  else
	    				  baseNeedsBrackets = true;

	    			  if(powerExpr.isOneTermExpression() == true)
	    			  {
	    				  Term term = powerExpr.getTerm(0);
	    				  if(term.getOperation().equals(Term.Operation.PLUS) == true)
	    				  {
	    					  if(term.getElements().size() == 1)
	    					  {
	    						  Tnode node = term.getElement(0);
	    						  powerNeedsBrackets = node.needsBracketsAsPowerOfPowerNode();
	    					  }
	    					  else
	    						  powerNeedsBrackets = true; 
	    				  }
	    				  else
	    					  powerNeedsBrackets = true;
	    			  }
	    			  else
	    				  powerNeedsBrackets = true;
	    			  
    				  // base:    			  
	    			  if(baseNeedsBrackets == false)
	    			  {
		    			  // The base is given its start as both the offset and the position
		    			  // argument; with brackets, the start moves one past the "(" character.
		    			  String baseAsString = baseExpr.toStringWithLocation(position + uiSize, position + uiSize, location);
		    			  value = value + baseAsString;
		    			  uiSize += baseAsString.length();
	    			  }
	    			  else
	    			  {
		    			  String baseAsString = "(" + baseExpr.toStringWithLocation(position + uiSize + 1, position + uiSize + 1, location) + ")";
		    			  value = value + baseAsString;
		    			  uiSize += baseAsString.length();                  
	    			  }
    				  
	    			  // ^:
	    			  value = value + "^";
	    			  // The exponent starts after the base text and the "^" character; nothing
	    			  // follows the exponent, so uiSize is not advanced further.
	    			  uiSize++;	// for ^
	    			  
    				  // power:    			  
	    			  if(powerNeedsBrackets == false)
	    				  value = value + powerExpr.toStringWithLocation(position + uiSize, position + uiSize, location); 
	    			  else
	    				  value = value + "(" + powerExpr.toStringWithLocation(position + uiSize + 1, position + uiSize + 1, location) + ")"; 
	    		  }
	    	  }
	      }
	      else if(type == ElementType.EXPRESSION)
	      {	  
	    	  // The inner expression starts after the opening bracket, at position + 1.
	    	  uiSize++;	// for bracket '(' 
	    	  value = "("  + expression.toStringWithLocation(position + uiSize, position + uiSize, location) + ")";
	      }
	      
	      // The size covers the whole printed text including brackets, so a function's location
	      // spans from its name to its closing bracket.
	      location.setSize(value.length());
	      
	      return value;       
   }

   // check if the string value for the element shall be enclosed in brackets for a base of a power node:
   public boolean needBracketsIfItIsABaseOfPowerNode()
   {		   
	   // numbers need brackets only if negative:
	   if(type.equals(ElementType.NUMBER) == true)
	   {
		   // Only negative numbers need brackets, so 2 prints as "2^3" while -2 prints as
		   // "(-2)^3".
		   Double value = getNumericalValue();
		   if(value < 0.0)
			   return true;
		   else
			   return false;
	   }
	   else if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   // A bracketed expression can be shown bare only when it is one plus-term with one
		   // element. The decision then recurses into that element, so ((x)) reaches x and needs
		   // no brackets.
		   if(expression.isOneTermExpression() == false)
			   return true;
		   
		   Term term = expression.getTerm(0);
		   if(term.getOperation().equals(Term.Operation.MINUS) == true)
			   return true;
		   
		   if(term.getElements().size() != 1)
			   return true;
		   
		   Tnode node = term.getElement(0);
		   return node.needBracketsIfItIsABaseOfPowerNode();
	   }	   
	   else if(type.equals(ElementType.FUNCTION) == true)
	   {	   
		   // Nested powers are bracketed, as in (x^2)^3, while other function calls such as sin(x)
		   // stand bare. Identifiers need no brackets; operations and any other kind always get
		   // them.
		   if(isPowerNode() == true)
			   return true;
		   else
			   return false;
	   }
	   else if(type.equals(ElementType.IDENTIFIER) == true)
	   {	   
		   
		   return false;
	   }
	   else
		   return true;
   }
   
   // check if the string value for the element shall be enclosed in brackets for a power of a power:
   public boolean needsBracketsAsPowerOfPowerNode()
   {	  
	   // numbers need brackets only if negative:
	   if(type.equals(ElementType.NUMBER) == true)
	   {
		   // Same rules as for a base: negative numbers, multi-term or minus expressions, powers
		   // and operations get brackets. Identifiers, non-negative numbers and other functions do
		   // not, so 2^(-1) and 2^(x^2) are bracketed.
		   Double value = getNumericalValue();
		   if(value < 0.0)
			   return true;
		   else
			   return false;
	   }	   
	   else if(type.equals(ElementType.EXPRESSION) == true)
	   {
		   if(expression.isOneTermExpression() == false)
			   return true;
		   
		   Term term = expression.getTerm(0);
		   if(term.getOperation().equals(Term.Operation.MINUS) == true)
			   return true;
		   
		   if(term.getElements().size() != 1)
			   return true;
		   
		   Tnode node = term.getElement(0);
		   return node.needsBracketsAsPowerOfPowerNode();
	   }	   
	   else if(type.equals(ElementType.FUNCTION) == true)
	   {	   
		   if(isPowerNode() == true)
			   return true;
		   else
			   return false;
	   }	   
	   else if(type.equals(ElementType.IDENTIFIER) == true)
	   {	   
		   
		   return false;
	   }	   
	   else
		   return true;
   }

   // for storing Tnode elements as string without locations - compare with toStringWithLocation():
   public String getValusAsString()
   {
	      
	      // Storage form without locations. It uses the same number formatting as toString, but
	      // operations print without spaces and EXPRESSION nodes print their expression's
	      // getValusAsString with no added brackets. A power always takes its base and exponent
	      // from the rebuilt argument nodes.
	      String value = "";
	      
	      if(type == ElementType.NUMBER)
	      {
	    	  if(numSubType == ElementType.DOUBLE)
	    	  {
	    		  double d = getDouble();
	    		  int i = (int) d;
	    		  
	    		  if(d == i)
	    			  value = Integer.valueOf(i).toString();
	    		  else
	    			  value = number.toString();
	    	  }
	    	  else if(numSubType == ElementType.FLOAT)
	    	  {
	    		  float d = getFloat();
	    		  int i = (int) d;
	    		  
	    		  if(d == i)
	    			  value = Integer.valueOf(i).toString();
	    		  else
	    			  value = number.toString();
	    	  }
	    	  else if(numSubType == ElementType.INTEGER)
	    	  {
	    		  value = number.toString();
	    	  }
	    	  else
	    	  {
	    		  value = number.toString();
	    	  }	      
	      }
	      
	      else if(type == ElementType.IDENTIFIER)
	         value = identifier;

	      else if(type == ElementType.OPERATION)
	      {
	         value = identifier;	         
	      }
	      
	      else if(type == ElementType.FUNCTION)
	      {
	    	  if(identifier.equals("^") == false)
	    	  {
	    		  if(identifier.equals("root") == true)
	    			  value = printRootFunctionArguments();
	    		  else
	    		  {
	    			  value = identifier;
	    			  value = value + printFunctionArguments();
	    		  }    		  
	    	  }
	    	  else
	    	  {
	    		  // custom printing for powers:
	    		  if(arguments.size() == 2)
	    		  {
	    			  Tnode node = this.getBaseOfPowerNode();
	    			  boolean brackets = false;
	    			  if(node.type.equals(ElementType.OPERATION) == true)
	    				  brackets = true;
	    			  else if((node.type.equals(ElementType.FUNCTION) == true) &&
	    					  (node.identifier.equals("^") == true))
	    				  brackets = true;
	    			  else if((node.type.equals(ElementType.NUMBER) == true) &&
	    					  (node.number.doubleValue() < 0))
	    				  brackets = true;

	    			  Tnode power = this.getPowerOfPowerNode();
	    			  boolean powerBrackets = power.type.equals(ElementType.OPERATION);
				  value = (brackets ? "(" : "") + node.getFormula() + (brackets ? ")" : "") + "^" + 
						  (powerBrackets ? "(" : "") + power.getFormula() + (powerBrackets ? ")" : "");    			  
	    		  }
	    	  }
	      }
	      
	      else if(type == ElementType.EXPRESSION)
	      {	    	  
	    	  value = expression.getValusAsString();
	      }
	      
	      return value;
   }

   /**
    * Puts the prefix before the display text; dump uses this for indentation.
    */
   public String toString(String prefix)
   {
      return prefix + toString();
   }

   /**
    * Prints the arguments list when it has entries, each argument through its outermost node's
    * getFormula, separated by "," without spaces, as in "(x,2)". Only when arguments is empty are
    * the argExpressions printed instead; with neither list filled, the result is "()".
    */
   public String printFunctionArguments()
   {
	   StringBuffer result = new StringBuffer();
	   
	   result.append("(");
	   boolean first = true;
	   
	   if(arguments.size() > 0)
	   {
		   // recalculate the string for exposing correctly the outer parts of the arguments (-1 for example):
		   for(Expression expr : arguments)
		   {
			   Tnode node = getRealNodeFromExpression(expr);
			   
			   if(first == true)
				   first = false;
			   else
				   result.append(",");
			   
			   result.append(node.getFormula());
		   }
	   }
	   else if(argExpressions.size() > 0)
	   {
		   for(Expression exp : argExpressions)
		   {
			   if(first == true)
				   first = false;
			   else
				   result.append(",");
			   
			   result.append(exp.toString());
		   }
	   }
	   result.append(")");
	   return result.toString();
   }

   /**
    * Like printFunctionArguments, but only the argExpressions branch records locations. Each
    * expression starts at position plus the characters written so far, counting one for each ",".
    * Arguments printed from the arguments list get no locations.
    */
   public String printFunctionArgumentsWithLocation(Integer position, Location parent)
   {
	   int uiSize = 0;
	   
	   StringBuffer result = new StringBuffer();
	   
	   result.append("(");
	   boolean first = true;
	   
	   if(arguments.size() > 0)
	   {
		   // recalculate the string for exposing correctly the outer parts of the arguments (-1 for example):
		   for(Expression expr : arguments)
		   {
			   Tnode node = getRealNodeFromExpression(expr);
			   
			   if(first == true)
				   first = false;
			   else
				   result.append(",");
			   
			   result.append(node.getFormula());
		   }
	   }
	   else if(argExpressions.size() > 0)
	   {
		   for(Expression exp : argExpressions)
		   {
			   if(first == true)
				   first = false;
			   else
			   {
				   result.append(",");
				   // The comma is counted before the next start is computed. The opening "(" is
				   // not counted here because the caller already included it in position.
				   uiSize++;
			   }
			   
			   String str = exp.toStringWithLocation(position + uiSize, position + uiSize, parent);
			   uiSize += str.length();
			   result.append(str);
		   }
	   }
	   result.append(")");
	   
	   return result.toString();
   }
   
   /**
    * Prints root(a, n) as "(a)^(1/(n))", reading the radicand and the index from the first two
    * argExpressions; with fewer than two, get throws.
    */
   public String printRootFunctionArguments()
   {
	   StringBuffer result = new StringBuffer();
	   
	   result.append("(");

	   Expression exp = argExpressions.get(0);
	   result.append(exp.toString());

	   result.append(")");

	   result.append("^");
	   
	   result.append("(");

	   result.append("1/(");
	   exp = argExpressions.get(1);
	   result.append(exp.toString());
	   result.append(")");

	   result.append(")");
	   
	   return result.toString();
   }
   
   /**
    * For operation nodes, rebuilds infix text from exactly two children, bracketed according to
    * the parent's operation. A "+" or "-" under "*", and anything under "/", is bracketed, so a+b
    * under * prints "(a+b)". Other nodes print through toString. An operation with fewer than two
    * non-null children makes elem.get throw.
    */
   String getFormula()
   {	     
     if(this.type != ElementType.OPERATION)
        return this.toString();

     ArrayList <String> elem = new ArrayList<String>();

     int childrenSize = children.size();
     
     for(int i = 0; i < childrenSize; i++)
     {
        Tnode node = children.get(i);
        if(node != null)
           elem.add(node.getFormula());
     }

     // Only an operation parent affects brackets, so a root operation prints bare, as "a+b".
     if(this.parent != null && this.parent.type == ElementType.OPERATION)
     {
        // check the operation and the parent operation precedence:
        String oper = this.identifier;
        String parentOper = parent.identifier;
        
        if((oper.equals("+") || oper.equals("-")) && parentOper.equals("*"))
    	   return "(" + elem.get(0) + this.identifier + elem.get(1) + ")";
        
        if(parentOper.equals("/"))
    	   return "(" + elem.get(0) + this.identifier + elem.get(1) + ")";
        
        // if the parent is a / operation after this node and this node is not leaf it has also brackets:
        int index = getIndexOfChild();
        if((index == 1) && parentOper.equals("/"))
        	return "(" + elem.get(0) + this.identifier + elem.get(1) + ")";
     }

     return elem.get(0) + this.identifier + elem.get(1);
   }

   /**
    * Prints this node and then each non-null child depth first, adding three spaces of indentation
    * per level.
    */
   public void dump (String prefix)
   {
      System.out.println(toString(prefix));
      if(children.size() > 0)
      {
         // traverse the collection
         for(int i = 0; i < children.size(); i++)
         {
            Tnode n = children.get(i);
            if(n != null)
            {
               n.dump(prefix + "   ");
            }
         }
      }
   }
   
   /**
    * Prints the operation tree to standard output in pre-order, pairing operators with leaves
    * through a new OperationStack.
    */
   public void printFormula()
   {
      OperationStack stack = new OperationStack();
      formula (stack);
   }

   /**
    * Operation nodes push their symbol. Every other node prints its text, followed by the symbol
    * pulled from the stack when that is not null. Children are visited after the node itself, left
    * to right.
    */
   private void formula (OperationStack stack)
   {
      if(this.type == ElementType.OPERATION)
      {
    	  stack.push(identifier);
      }
      else
      {
         String image = this.toString();
         System.out.print(image);
         
         String operation = stack.pull();
         if(operation != null)
            System.out.print(operation);
      }

      int childrenSize = children.size();
      if(childrenSize > 0)
      {
         // traverse the collection
         for(int i = 0; i < childrenSize; i++)
         {
            Tnode node = children.get(i);
            if(node != null)
               node.formula (stack);
         }
      }
   }   
}
