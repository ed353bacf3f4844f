/*
 * Represents a polynomial in one named variable as an Expression whose terms run from the highest
 * power down to the constant, with a zero-coefficient term filling each missing power. set, which
 * the two-argument constructor calls, computes the degree with findDegree and then lets normalize
 * pad and reorder the terms; add, subtract, multiply and divide wrap their results in a fresh
 * Polynomial to get the same layout. divide does long division: it repeatedly divides the running
 * dividend's leading term by the divisor's leading term, subtracts the product and keeps the last
 * difference in reminder. findIdentOnPowerTerm is the power lookup that normalize and divide
 * share.
 */
package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

public class Polynomial
{
    private Expression polynomial = new Expression();
    private String identifier = "x";   // identifier
    /**
     * Null until set runs; normalize and divide unbox it, so an instance made with the no-argument
     * constructor needs set called first.
     */
    private Integer degree = null;
    /**
     * Remainder of the latest divide on this object; reset at the start of each call and left null
     * when divide rejects the divisor.
     */
    private Expression reminder = null;

    private AnalyticCalc calc = new AnalyticCalc();

    public Polynomial()
    {
    }

    public Polynomial(Expression expression, String identifier) throws AnalyticCalcException
    {
        set(expression, identifier);
    }

    public void set(Expression expression, String ident) throws AnalyticCalcException
    {
        polynomial = expression;
        identifier = ident;
        degree = findDegree();
        // Must follow findDegree, because normalize loops over powers 0 through degree.
        normalize();
    }

    public Expression getPolynomial()
    {
        return polynomial;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public Integer getDegree()
    {
        return degree;
    }
    
    public Expression getReminder()
    {
        return reminder;
        
    }

    /**
     * The padding terms are added to the Expression that set received before an ordered copy
     * replaces it; e.g. for 3*x^2+1 (degree 2) the x term is missing, so 0*x is generated and the
     * result is ordered as the x^2 term, 0*x, 1.
     */
    public void normalize() throws AnalyticCalcException
    {
        // check for all possible powers of idenifier
        String termString;
        Term term;
        Term termKdegree;
        for (int k = 0; k <= degree.intValue(); k++)
        {
            termKdegree = findIdentOnPowerTerm(k);
            if (termKdegree == null)
            {
                // add a zero term for the missing power
                termString = "0";
                // For k = 3 this builds "0*x^3"; k = 1 gets no exponent and k = 0 stays the bare
                // constant "0".
                if (k > 0)
                {
                    termString += "*" + identifier;
                }
                if (k > 1)
                {
                    termString += "^" + new Integer(k).toString();
                }
                term = calc.generateTerm(termString);
                polynomial.addTerm(term);
            }
        }
        
        // reorder the terms from the highest power down to the constant
        Expression expression = new Expression();
        // Only the first term found for each power is copied, so after padding every power from
        // degree to 0 appears once, in descending order.
        for (int k = degree; k >= 0; k--)
        {
            term = findIdentOnPowerTerm(k);
            expression.addTerm(term);
        }
        
        polynomial = expression;
    }

    public Polynomial add(Polynomial otherPolynomial) throws AnalyticCalcException
    {
        // Going through the constructor renormalizes the sum and recomputes its degree; the other
        // polynomial's identifier is not checked, and this one's is used.
        Expression expression = polynomial.add(otherPolynomial.polynomial);

        Polynomial result = new Polynomial(expression, identifier);
        return result;
    }

    public Polynomial subtract(Polynomial otherPolynomial) throws AnalyticCalcException
    {
        Expression expression = polynomial.subtract(otherPolynomial.polynomial);

        Polynomial result = new Polynomial(expression, identifier);
        return result;
    }

    public Polynomial multiply(Polynomial otherPolynomial) throws AnalyticCalcException
    {
        Expression expression = polynomial.multiply(otherPolynomial.polynomial);

        Polynomial result = new Polynomial(expression, identifier);
        return result;
    }

    /**
     * Returns null without dividing when the divisor's degree is higher or its identifier differs;
     * otherwise the quotient is a new Polynomial and the remainder is left in reminder on this
     * object.
     */
    public Polynomial divide(Polynomial divisor) throws AnalyticCalcException
    {
        reminder = null;
        
        // check degrees and identifiers first
        if (!(degree.intValue() >= divisor.getDegree().intValue()
                && identifier.equals(divisor.getIdentifier())))
        {
            return null;
        }

        // The window holds the dividend's diviDegree leading terms; only its first term is divided
        // in each step, and normalization makes a term exist at each of these powers.
        Integer diviDegree = divisor.getDegree();
        Expression expression = new Expression();
        int power = degree;
        for (int k = 0; k < diviDegree.intValue(); k++)
        {
            Term term = findIdentOnPowerTerm(power);
            expression.addTerm(term);
            power--;
        }
        
        Polynomial polyOneStep = new Polynomial(polynomial, identifier);
        Expression result = new Expression();
        // index counts the steps still to run after the current one, so the loop makes degree -
        // diviDegree + 1 steps with one quotient term each; for the degree-4 dividend and linear
        // divisor in main that is four steps.
        int index = power;
        boolean done = false;
        do
        {
            // do one division step on the leading terms of the current dividend
            Polynomial dividend = new Polynomial(expression, identifier);
            Expression expOneStep = dividend.doDivision(divisor, result);

            // subtract the one step expression from the current dividend
            expOneStep = polyOneStep.polynomial.subtract(expOneStep);
            
            if (index != 0)
            {
                index--;
                // Wrapping the difference in a Polynomial recomputes its degree and reorders it,
                // so the next window starts again at its leading term.
                polyOneStep = new Polynomial(expOneStep, identifier);
                 
                expression = new Expression();
                power = polyOneStep.degree;
                for (int k = 0; k < diviDegree.intValue(); k++)
                {
                    
                    Term term = polyOneStep.findIdentOnPowerTerm(power);
                    if (term != null)
                    {
                        expression.addTerm(term);
                    }
                    power--;
                }
            }
            else
            {
                reminder = expOneStep;
                done = true;
            }

        } while (!done);

        result.postBeautify(false);
        return new Polynomial(result, identifier);
    }

    /**
     * Appends the quotient of the two leading terms to result, which gathers the quotient across
     * all steps of divide, and returns the divisor times that term for the caller to subtract.
     * Both leading terms are cloned before Term.divide is called.
     */
    private Expression doDivision(Polynomial divisor, Expression result) throws AnalyticCalcException
    {
        Term termDividend = polynomial.getTerm(0).clone();
        Term termDivisor = divisor.getPolynomial().getTerm(0).clone();

        Term quotient = termDividend.divide(termDivisor);
        result.addTerm(quotient);

        Expression expression = divisor.getPolynomial().multiply(quotient);
        expression.postBeautify(false);

        // do not distribute/contract exp here!!!
        return expression;
    }

    /**
     * Returns the first term with the requested power of identifier, or null. Power 0 matches a
     * term not depending on the identifier, power 1 a term holding the bare identifier node, and
     * higher powers a power node on the identifier whose exponent is numerically integral, so
     * x^3.0 counts as power 3 and x^2.5 as none.
     */
    private Term findIdentOnPowerTerm(Integer powerToFind)
    {
        if (powerToFind.intValue() == 0)
        {
            for (Term term : polynomial.getExpressionTerms())
            {
                // search for a term which does not depend of the identifier
                if (!term.isDependingOnVariable(identifier))
                {
                    return term;
                }
            }
            // otherwise return null
            return null;
        }
        
        ArrayList<Term.PairNodes> pairs;
        for (Term term : polynomial.getExpressionTerms())
        {
            if (powerToFind.intValue() == 0 && !term.isDependingOnVariable(identifier))
            {
                return term;
            }

            pairs = term.makePairNodesArray(term.getElements());
            for (Term.PairNodes pair : pairs)
            {
                if (powerToFind.intValue() > 1)
                {
                    if (pair.nodeVal.isPowerNode())
                    {
                        Tnode base = pair.nodeVal.getBaseOfPowerNode();
                        Tnode power = pair.nodeVal.getPowerOfPowerNode();
                        if (base.type.equals(Element.ElementType.IDENTIFIER) && base.identifier.equals(identifier) &&
                                power.hasNumericalValue())
                        {
                            Double dPower = power.getNumericalValue();
                            int intPower = dPower.intValue();
                            if (dPower.doubleValue() - intPower == 0 &&
                                    intPower == powerToFind.intValue())
                            {
                                return term;
                            }
                        }
                    }
                }
                else if (powerToFind.intValue() == 1)
                {
                    if (pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER) &&
                                pair.nodeVal.identifier.equals(identifier))
                    {
                        return term;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Takes the largest power across all terms: 1 for a bare identifier, or the integral exponent
     * of a power node on the identifier; other exponents are skipped, and 0 is returned when the
     * identifier never occurs, e.g. 2*x^4 - x^3 + 19*x gives 4.
     */
    private Integer findDegree()
    {
        Integer degree = new Integer(0);
        ArrayList<Term.PairNodes> pairs;
        for (Term term : polynomial.getExpressionTerms())
        {
            pairs = term.makePairNodesArray(term.getElements());
            for (Term.PairNodes pair : pairs)
            {
                if (pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER))
                {
                    if (pair.nodeVal.identifier.equals(identifier))
                    {
                        if (degree.intValue() < 1)
                        {
                            degree = 1;
                        }
                    }
                }
                else if (pair.nodeVal.isPowerNode())
                {
                    Tnode base = pair.nodeVal.getBaseOfPowerNode();
                    Tnode power = pair.nodeVal.getPowerOfPowerNode();
                    if (base.type.equals(Element.ElementType.IDENTIFIER) && base.identifier.equals(identifier) &&
                            power.hasNumericalValue())
                    {
                        Double dPower = power.getNumericalValue();
                        int intPower = dPower.intValue();
                        if (dPower.doubleValue() - intPower == 0)
                        {
                            if (degree.intValue() < intPower)
                            {
                                degree = intPower;
                            }
                        }
                    }
                }
            }
        }
        return degree;
    }

    @Override
    public String toString()
    {
        return polynomial.toString();
    }

    /**
     * The dividend is given with its terms out of order; normalize sorts them before the division
     * by x - 2.
     */
    public static void main(String[] args) throws AnalyticCalcException
    {
        new AnalyticCalc();
        
        Expression expDividend = new Expression("2*x^(4)-18-11*x^2+19*x-x^3");
        Expression expDivisor = new Expression("x - 2");
        
        Polynomial polyDividend = new Polynomial(expDividend, "x");
        Polynomial polyDivisor = new Polynomial(expDivisor, "x");
        
        Polynomial quotent = polyDividend.divide(polyDivisor);
        System.out.println();
        System.out.println(quotent.toString());
    }
}
