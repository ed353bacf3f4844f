/*
 * Finds a real root of a polynomial by Newton's method: coefficients, lowest power first, are
 * turned into an expression string, parsed, and differentiated symbolically. preparation must run
 * after the coefficients and variable name are set and before solve, which evaluates the
 * polynomial and its derivative by substituting numbers into clones of the two expressions.
 */
package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;

public class NDegreeEquation
{
	private AnalyticCalc calc = new AnalyticCalc();
	private ArrayList<Double> parameters = new ArrayList<Double>(); 
	private String variableName = null;
	/**
	 * Stop threshold: iteration ends once a Newton step is smaller than this in absolute value.
	 */
	private double EPSILON = 0.001;
	private Expression equation = null;
	private Expression equationDerivative = null;

	public NDegreeEquation()
	{
	}

	public NDegreeEquation(ArrayList<Double> parameters, String variableName) throws AnalyticCalcException
	{
		this.parameters.addAll(parameters);
		this.variableName = variableName;
	}
	
	public void setParameters(ArrayList<Double> parameters)
	{
		// Appends to any coefficients already held rather than replacing them.
		this.parameters.addAll(parameters);
	}

	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}

	public double getEPSILON()
	{
		return EPSILON;
	}

	public void setEPSILON(double epsilon)
	{
		EPSILON = epsilon;
	}

	public void preparation() throws AnalyticCalcException
	{
		String strPoly = buildPolynomial(variableName);
		equation = calc.generateExpression(strPoly);
		Derivative derivative = new Derivative();
		equationDerivative = derivative.getDerivative(equation, variableName);
	}

	private Double calcFunction(Expression function, String variable, Double value) throws AnalyticCalcException
	{
		// Substituting into a clone keeps the stored expression intact, so it can be evaluated
		// again at the next value.
		function = function.clone();
		function.traverseExpressionDeepReplaceExpressions(variable, value.toString());
		if( function.hasNumericalValue() )
			return function.getNumericalValue();
		return null;
	}
	
	public Double solve(double initialValue) throws AnalyticCalcException
	{
		double value = initialValue;
		Double valEquation = calcFunction(equation, variableName, value);
		Double valEquationDerivativeDerivative = calcFunction(equationDerivative, variableName, value);
		// This first step only decides whether to enter the loop; the loop recomputes it at the
		// same value before moving.
		double h = valEquation/valEquationDerivativeDerivative;
		
		while( Math.abs(h) >= EPSILON )
		{
			valEquation = calcFunction(equation, variableName, value);
			valEquationDerivativeDerivative = calcFunction(equationDerivative, variableName, value);
			h = valEquation/valEquationDerivativeDerivative;
			// Newton step x - f(x)/f'(x); the loop checks the size of the step just taken, so the
			// returned value includes the last step that fell below EPSILON.
			value -= h;
		}
		return value;
	}
	
	private String buildPolynomial(String variableName)
	{
		String result = "";
		Integer power = 0;
		for( Double coeff: parameters )
		{
			// Negative coefficients are written with a minus sign and made positive, so each term
			// begins with exactly one sign. Coefficient k multiplies variableName^k, and a
			// coefficient of 1 omits the factor except at power 0: [2.0, -3.0, 1.0] with x gives
			// "+2.0-3.0*x+x^2".
			String sign = "+";
			if( coeff < 0.0 )
			{
				sign = "-";
				coeff = coeff*-1.0;
			}
			result += sign;
			if( power > 1 )
			{
				if( coeff != 1.0)
					result += coeff.toString()+"*"+variableName+"^"+power.toString();
				else
					result += variableName+"^"+power.toString();
			}else
			if( power == 1 )
			{
				if( coeff != 1.0)
					result += coeff.toString()+"*"+variableName;
				else
					result += variableName;
			}else
			if( power == 0 )
			{
				 result += coeff.toString();
			}
			
			power++;
		}
		return result;
	}
}
