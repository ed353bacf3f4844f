/*
 * Finds the two roots of a*x^2 + b*x + c with the quadratic formula, taking the coefficients
 * either as three strings evaluated by AnalyticCalc or as three ready Expressions. Construction
 * and setParameters only store the coefficients; solve builds each root as a formula string from
 * them and evaluates it, filling the fields that getSolution1, getSolution2 and toString read.
 */
package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;

public class QuadraticEquation
{
    private AnalyticCalc calc = new AnalyticCalc();

    private ArrayList<String> parameters = new ArrayList<String>();
    private Expression a = null;
    private Expression b = null;
    private Expression c = null;
    /**
     * These stay empty Expressions until solve succeeds.
     */
    private Expression x1 = new Expression();
    private Expression x2 = new Expression();

    public QuadraticEquation()
    {
    }

    public QuadraticEquation(ArrayList<String> parameters) throws AnalyticCalcException
    {
        this.parameters.addAll(parameters);
        calcParameters();
    }

    public void setParameters(ArrayList<Expression> parameters)
    {
        // A list of any other size is ignored, and the earlier coefficients stay.
        if (parameters.size() == 3)
        {
            a = parameters.get(0);
            b = parameters.get(1);
            c = parameters.get(2);
        }
    }

    private void calcParameters() throws AnalyticCalcException
    {
        if (parameters.size() == 3)
        {
            a = calc.evaluateToNodes(parameters.get(0));
            b = calc.evaluateToNodes(parameters.get(1));
            c = calc.evaluateToNodes(parameters.get(2));
        }
    }

    /**
     * Returns false without touching x1 and x2 while any coefficient is unset. Each root is the
     * string ((-1)*(b) ± (discriminant)) / (2*(a)), with the discriminant written as (b*b -
     * 4.0*(a*c))^0.5; e.g. a=1, b=-3, c=2 gives discriminant 1 and roots (3+1)/2 = 2 and (3-1)/2 =
     * 1.
     */
    public boolean solve() throws AnalyticCalcException
    {
        if (a != null && b != null && c != null)
        {
            Expression bsqr = b.multiply(b);
            Expression ac = a.multiply(c);
            String strDiscr = "( (" + bsqr.toString() + ")" + " - 4.0* ("
                    + ac.toString() + ") )^0.5";
            String strX1 = "((-1)*(" + b.toString() + ") + (" + strDiscr
                    + ")) / (2*(" + a.toString() + "))";
            String strX2 = "((-1)*(" + b.toString() + ") - (" + strDiscr
                    + ")) / (2*(" + a.toString() + "))";
            x1 = calc.evaluateToNodes(strX1);
            x2 = calc.evaluateToNodes(strX2);

            return true;
        }

        return false;
    }

    public Expression getSolution1()
    {
        return x1;
    }

    public Expression getSolution2()
    {
        return x2;
    }

    @Override
    public String toString()
    {
        String strX1 = x1.toString();
        String atrX2 = x2.toString();
        return strX1 + "\n" + atrX2;
    }

    public static void main(String[] args) throws AnalyticCalcException
    {
        new AnalyticCalc();

        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("1");
        parameters.add("0");
        parameters.add("23");
        QuadraticEquation equation = new QuadraticEquation(parameters);
        equation.solve();
        System.out.println();
        System.out.println(equation.toString());
    }
}
