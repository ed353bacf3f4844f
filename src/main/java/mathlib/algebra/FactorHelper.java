/*
 * Finds the rational roots of an integer-coefficient polynomial and turns each into a linear
 * factor. Coefficients are held in ascending power order, with index 0 as the constant term.
 * factorPolinomial calls factorPolinomialHelper, which substitutes every simplified ratio of a
 * constant-term divisor over a leading-coefficient divisor, with both signs, into the polynomial.
 * It then divides the polynomial by the product of the factors found and starts again on the
 * quotient, so repeated roots are picked up on later passes. The results of every pass pile up in
 * the two *All lists, which the getters return.
 */
package mathlib.algebra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Ratio;
import mathlib.javaccTree.Expression;

public class FactorHelper
{
    /**
     * Holds two numbers: a root as numerator and denominator during the root search, or an ordered
     * factor pair in factorIntegerPositive and factorInteger.
     */
    public class PairNumbers
    {
        public Double numberOne = null;
        public Double numberTwo = null;

        public PairNumbers(Double one, Double two)
        {
            numberOne = one;
            numberTwo = two;
        }

        /**
         * Compares both fields by value and throws NullPointerException if any field is null. It
         * takes a PairNumbers rather than an Object, so a HashSet does not use it and compares
         * entries by identity.
         */
        public boolean equals(PairNumbers numbers)
        {
            if ((numbers.numberOne.doubleValue() == numberOne.doubleValue())
                && (numbers.numberTwo.doubleValue() == numberTwo.doubleValue())) {
                return true;
            }
            return false;
        }

        /**
         * Formats the pair as [one, two], e.g. [9.0, 12.0].
         */
        public String toString()
        {
            return "[" + numberOne.toString() + ", " + numberTwo.toString() + "]";
        }
    }

    /**
     * Coefficients in ascending power order: index 0 is the constant term and the last entry is
     * the leading coefficient. Between passes they are replaced by the quotient's coefficients.
     */
    private ArrayList<Double> coefficientsInput = new ArrayList();
    private AnalyticCalc calc = new AnalyticCalc();
    /**
     * Set to coefficientsInput.size() - 1 whenever coefficients are loaded, so an empty list gives
     * -1.
     */
    private Integer degree = null;
    /**
     * Linear factors found in the current pass only; clear() swaps in a fresh list before the next
     * pass.
     */
    private ArrayList<Expression> expResult = new ArrayList();
    private ArrayList<PairNumbers> polynomialRoots = new ArrayList();
    /**
     * Distinct simplified candidate ratios for the current pass.
     */
    private Set<PairNumbers> pqRatios = new HashSet();
    /**
     * Factors and roots gathered over every pass. They are never reset, so repeated calls on one
     * instance keep appending.
     */
    private ArrayList<Expression> expResultAll = new ArrayList();
    private ArrayList<PairNumbers> polynomialRootsAll = new ArrayList();

    /**
     * Converts each Integer to a Double. At least one coefficient is needed before factoring,
     * because the helper reads the first and last entries.
     */
    public FactorHelper(ArrayList<Integer> coefficients)
    {
        coefficientsInput.clear();
        for (Integer i : coefficients)
        {
            double d = i.intValue();
            coefficientsInput.add(Double.valueOf(d));
        }
        degree = Integer.valueOf(coefficientsInput.size() - 1);
    }

    /**
     * Resets the per-pass state before the quotient's coefficients are loaded; the *All lists are
     * left untouched, so the results of earlier passes survive.
     */
    private void clear()
    {
        coefficientsInput.clear();
        degree = null;
        pqRatios.clear();
        this.expResult = new ArrayList();
        polynomialRoots = new ArrayList();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Expression> getFactoredExpressions()
    {
        return expResultAll;
    }

    public ArrayList<PairNumbers> getPolynomialRoots()
    {
        return polynomialRootsAll;
    }

    /**
     * Example: for (x-1)^2(x-2), with coefficients [-2, 5, -4, 1], the first pass finds the roots
     * 1 and 2. Dividing by (x-1)(x-2) leaves x-1, of degree 1, so a second pass finds 1 again, and
     * the degree-0 quotient then ends the loop.
     */
    public void factorPolinomial(String variableName)
        throws AnalyticCalcException
    {
        boolean done = false;
        while (done == false)
        {
            factorPolinomialHelper(variableName);
            // If no root is found in this pass, the loop stops and nothing is added to the
            // accumulated lists.
            if (expResult.isEmpty()) {
                break;
            }
            Iterator localIterator = expResult.iterator();
            while (localIterator.hasNext())
            {
                Expression expr = (Expression)localIterator.next();
                expr.postBeautify(false);
            }
            Expression expRes = null;
            // Multiplies all factors of this pass; the original polynomial is divided by this
            // product below.
            Expression combined = ((Expression)expResult.get(0)).clone();
            for (int k = 1; k < expResult.size(); k++)
            {
                expRes = ((Expression)expResult.get(k)).clone();
                combined = combined.multiply(expRes);
            }
            Polynomial polyCombined = new Polynomial(combined, variableName);
            // Rebuilds the current coefficients as text and parses them, so both operands of the
            // division are Polynomial objects.
            String strOriginal = buildPolynomial(variableName);
            Expression expOriginal = null;
            try
            {
                expOriginal = calc.generateExpression(strOriginal);
            }
            catch (AnalyticCalcException e)
            {
                e.printStackTrace();
            }
            Polynomial polyOriginal = new Polynomial(expOriginal, variableName);

            // The result of divide is used as the quotient. The value from getReminder is not
            // read; only the quotient's degree decides whether to go on.
            Polynomial polyReminder = polyOriginal.divide(polyCombined);
            polyOriginal.getReminder();

            // This pass's results are added before the exit test, so the last pass is kept as
            // well.
            expResultAll.addAll(expResult);
            polynomialRootsAll.addAll(polynomialRoots);
            // A missing or constant quotient means no linear factor is left to look for.
            if ((polyReminder == null) || (polyReminder.getDegree().intValue() < 1)) {
                break;
            }
            clear();
            // The quotient becomes the next pass's polynomial, which lets a root of multiplicity k
            // be found once in each of k passes.
            ArrayList<Double> coeff = calc.parsePolynomial2(polyReminder.getPolynomial(), variableName);
            coefficientsInput.addAll(coeff);
            degree = Integer.valueOf(coefficientsInput.size() - 1);
        }
    }

    /**
     * Requires a non-empty coefficientsInput. The absolute value of the constant term supplies the
     * numerators and that of the leading coefficient the denominators, both truncated to int. A
     * zero constant term has no divisors, so there are no candidates and no roots; for example,
     * x^2+x yields nothing.
     */
    public void factorPolinomialHelper(String variableName)
    {
        polynomialRoots.clear();
        pqRatios.clear();
        Double q = (Double)coefficientsInput.get(coefficientsInput.size() - 1);
        Double p = (Double)coefficientsInput.get(0);
        if (p.doubleValue() < 0.0D) {
            p = Double.valueOf(-1.0D * p.doubleValue());
        }
        if (q.doubleValue() < 0.0D) {
            q = Double.valueOf(-1.0D * q.doubleValue());
        }
        // Candidate rational roots: divisors of the constant term over divisors of the leading coefficient
        ArrayList<Integer> pDividers = getDividers(Integer.valueOf(p.intValue()));
        ArrayList<Integer> qDividers = getDividers(Integer.valueOf(q.intValue()));
        for (Integer up : pDividers)
        {
            for (Integer down : qDividers)
            {
                double dUp = up.intValue();
                double dDown = down.intValue();
                Ratio ratio = new Ratio(dUp, dDown);
                // Candidates are compared after simplifyDivision, so ratios that give equal
                // results collapse into one entry.
                ratio = calc.simplifyDivision(ratio);

                PairNumbers pair = new PairNumbers(Double.valueOf(ratio.nominator), Double.valueOf(ratio.denominator));
                boolean found = false;
                // Value comparison done by hand, because the HashSet compares PairNumbers by
                // identity.
                for (PairNumbers temp : pqRatios) {
                    if (temp.equals(pair))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pqRatios.add(pair);
                }
            }
        }
        // HashSet iteration order is unspecified, so the order of roots and factors can vary.
        Iterator<PairNumbers> iter = pqRatios.iterator();

        Expression result = null;
        while (iter.hasNext())
        {
            PairNumbers pair = (PairNumbers)iter.next();

            Integer power = Integer.valueOf(0);
            String buff = new String();String buffMinus = new String();
            // Builds two expressions: buff substitutes +num/den and buffMinus substitutes -num/den
            // at every power. For -6+11x-6x^2+x^3 and the pair [1.0, 1.0], buff is
            // -6.0+11.0*1.0/1.0+-6.0*(1.0/1.0)^2+1.0*(1.0/1.0)^3, which evaluates to zero.
            for (Double coeff : coefficientsInput)
            {
                if (buff.length() > 0)
                {
                    buff = buff + "+";
                    buffMinus = buffMinus + "+";
                }
                if (power.intValue() == 0)
                {
                    buff = buff + coeff.toString();
                    buffMinus = buffMinus + coeff.toString();
                }
                else if (power.intValue() == 1)
                {
                    buff = buff + coeff.toString();
                    buff = buff + "*" + pair.numberOne.toString();
                    buff = buff + "/" + pair.numberTwo.toString();
                    buffMinus = buffMinus + coeff.toString();
                    buffMinus = buffMinus + "*(-1)*" + pair.numberOne.toString();
                    buffMinus = buffMinus + "/" + pair.numberTwo.toString();
                }
                else
                {
                    buff = buff + coeff.toString();
                    buff = buff + "*(" + pair.numberOne.toString();
                    buff = buff + "/" + pair.numberTwo.toString();
                    buff = buff + ")^" + power.toString();
                    buffMinus = buffMinus + coeff.toString();
                    buffMinus = buffMinus + "*((-1)*" + pair.numberOne.toString();
                    buffMinus = buffMinus + "/" + pair.numberTwo.toString();
                    buffMinus = buffMinus + ")^" + power.toString();
                }
                power = Integer.valueOf(power.intValue() + 1);
            }
            result = null;
            try
            {
                // A root is recorded when the evaluated expression is zero. A root found through
                // buffMinus is stored with a negated numerator and the same denominator.
                result = calc.evaluateToNodes(buff, false);
                if ((result != null) && (result.isZero())) {
                    polynomialRoots.add(pair);
                }
                result = null;

                result = calc.evaluateToNodes(buffMinus, false);
                if ((result != null) && (result.isZero()))
                {
                    PairNumbers secondPair = new PairNumbers(Double.valueOf(-1.0D * pair.numberOne.doubleValue()), pair.numberTwo);
                    polynomialRoots.add(secondPair);
                }
            }
            catch (AnalyticCalcException e)
            {
                // On an evaluation failure the method returns before any factor is built, so no
                // factor is added in this pass.
                e.printStackTrace();
                return;
            }
        }
        Term term1 = null;Term term2 = null;
        // Each root num/den becomes the factor den*variable minus num, with the operation of the
        // constant term chosen from the numerator's sign; e.g. [2.0, 3.0] gives a factor built
        // from 3.0*x and 2.0.
        for (PairNumbers pair : polynomialRoots)
        {
            term1 = null;
            term2 = null;
            try
            {
                term1 = calc.generateTerm(pair.numberTwo.toString() + "*" + variableName);
                term2 = calc.generateTerm(pair.numberOne.toString());
                if (pair.numberOne.doubleValue() < 0.0D) {
                    term2.setOperation(Term.Operation.PLUS);
                } else {
                    term2.setOperation(Term.Operation.MINUS);
                }
                Expression expression = new Expression();
                expression.addTerm(term1);
                expression.addTerm(term2);

                expResult.add(expression);
            }
            catch (AnalyticCalcException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists signed factor pairs of number. For a positive number it gives each positive pair and
     * its fully negated copy; for a negative one, each pair with either the first or the second
     * value negated. Example for -6: the pair (2,3) gives (-2,3) and (2,-3).
     */
    ArrayList<PairNumbers> factorInteger(Integer number)
    {
        PairNumbers pair = null;PairNumbers newPair = null;PairNumbers newPair1 = null;PairNumbers newPair2 = null;
        ArrayList<PairNumbers> newPairs = new ArrayList();
        Integer posNumber = number;
        if (number.intValue() < 0) {
            posNumber = Integer.valueOf(posNumber.intValue() * -1);
        }
        ArrayList<PairNumbers> pairs = factorIntegerPositive(posNumber);
        if (number.intValue() < 0.0D)
        {
            Iterator localIterator = pairs.iterator();
            while (localIterator.hasNext())
            {
                pair = (PairNumbers)localIterator.next();
                newPair1 = new PairNumbers(Double.valueOf(pair.numberOne.doubleValue() * -1.0D), pair.numberTwo);
                newPair2 = new PairNumbers(pair.numberOne, Double.valueOf(pair.numberTwo.doubleValue() * -1.0D));
                newPairs.add(newPair1);
                newPairs.add(newPair2);
            }
            return newPairs;
        }
        Iterator localIterator = pairs.iterator();
        while (localIterator.hasNext())
        {
            pair = (PairNumbers)localIterator.next();
            newPairs.add(pair);
            newPair = new PairNumbers(Double.valueOf(pair.numberOne.doubleValue() * -1.0D), Double.valueOf(pair.numberTwo.doubleValue() * -1.0D));
            newPairs.add(newPair);
        }
        return newPairs;
    }

    /**
     * Relies on getDividers returning divisors in ascending order, where the i-th smallest times
     * the i-th largest equals number. k and n start at the middle and move outward with k+n
     * staying size-1, and each unequal pair is followed by its swap. For 36, with nine divisors,
     * k=n=4 gives (6,6) once, then (4,9),(9,4), ending with (1,36),(36,1). Zero gives an empty
     * list.
     */
    ArrayList<PairNumbers> factorIntegerPositive(Integer number)
    {
        PairNumbers pair = null;
        ArrayList<PairNumbers> factorPairs = new ArrayList();
        ArrayList<Integer> integers = getDividers(number);
        int size = integers.size();
        int startk = size / 2;
        int startn = size / 2;
        if ((size & 0x1) == 0) {
            startk--;
        }
        int k = startk;int n = startn;
        while (k >= 0)
        {
            double num1 = ((Integer)integers.get(k)).intValue();
            double num2 = ((Integer)integers.get(n)).intValue();
            pair = new PairNumbers(Double.valueOf(num1), Double.valueOf(num2));
            factorPairs.add(pair);
            if (num2 != num1)
            {
                pair = new PairNumbers(Double.valueOf(num2), Double.valueOf(num1));
                factorPairs.add(pair);
            }
            k--;
            n++;
        }
        return factorPairs;
    }

    /**
     * Trial division from 1 to number, so the results come out ascending and the cost grows
     * linearly with number. Zero or negative input gives an empty list.
     */
    public ArrayList<Integer> getDividers(Integer number)
    {
        ArrayList<Integer> factors = new ArrayList();
        for (int k = 1; k <= number.intValue(); k++) {
            if (number.intValue() % k == 0) {
                factors.add(Integer.valueOf(k));
            }
        }
        return factors;
    }

    /**
     * Writes the coefficients in ascending power, with an explicit sign before each term, and
     * leaves out a coefficient of 1 for powers above 0. Zero coefficients are still written.
     * Example: [-6, 11, -6, 1] with x gives -6.0+11.0*x-6.0*x^2+x^3.
     */
    private String buildPolynomial(String variableName)
    {
        String result = "";
        Integer power = Integer.valueOf(0);
        for (Double coeff : coefficientsInput)
        {
            String sign = "+";
            if (coeff.doubleValue() < 0.0D)
            {
                sign = "-";
                coeff = Double.valueOf(-1.0D * coeff.doubleValue());
            }
            result = result + sign;
            if (power.intValue() > 1)
            {
                if (coeff.doubleValue() != 1.0D) {
                    result = result + coeff.toString() + "*" + variableName + "^" + power.toString();
                } else {
                    result = result + variableName + "^" + power.toString();
                }
            }
            else if (power.intValue() == 1)
            {
                if (coeff.doubleValue() != 1.0D) {
                    result = result + coeff.toString() + "*" + variableName;
                } else {
                    result = result + variableName;
                }
            }
            else if (power.intValue() == 0) {
                result = result + coeff.toString();
            }
            power = Integer.valueOf(power.intValue() + 1);
        }
        return result;
    }

    private ArrayList<String> result = new ArrayList();

    /**
     * Prints the factor pairs of 108 from the middle outward. 108 has twelve divisors, so the
     * first pairs are [9.0, 12.0] and [12.0, 9.0] and the last is [108.0, 1.0].
     */
    public static void main(String[] args) throws AnalyticCalcException
    {
        ArrayList<Integer> coeff = new ArrayList();

        FactorHelper factorHelper = new FactorHelper(coeff);
        ArrayList<PairNumbers> factors = factorHelper.factorIntegerPositive(Integer.valueOf(108));

        Iterator localIterator = factors.iterator();
        while (localIterator.hasNext())
        {
            FactorHelper.PairNumbers factor = (FactorHelper.PairNumbers)localIterator.next();
            System.out.println(factor.toString());
        }
    }
}
