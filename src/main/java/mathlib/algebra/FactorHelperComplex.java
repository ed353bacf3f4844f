/*
 * Factors an integer-coefficient polynomial over its rational real roots and over purely imaginary
 * roots, producing both a list of linear factors and a text form of the factorization.
 * factorPolinomial first runs FactorHelper on the coefficients. If fewer factors than the degree
 * are found, it divides them out and splits the rest into two real polynomials in y: the real part
 * of P(iy), and its imaginary part divided by y. FactorHelper runs on each, and the roots found
 * become factors with i. The factors are then multiplied out. If the product's degree falls short,
 * the saved original is divided by it, and the quotient and remainder complete the text.
 */
package mathlib.algebra;

import java.util.ArrayList;
import java.util.Iterator;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;

public class FactorHelperComplex
{
    private AnalyticCalc calc = new AnalyticCalc();
    /**
     * Coefficients in ascending power order. The constructor stores the caller's list itself, so
     * clearing and refilling it here changes the caller's list as well.
     */
    private ArrayList<Integer> coefficientsInput = new ArrayList();
    /**
     * Copy of the input taken at the start of factorPolinomial, used to restore the input after it
     * is replaced by a quotient. It is appended to on each call and never cleared.
     */
    private ArrayList<Integer> coefficientsInputSaved = new ArrayList();
    /**
     * Filled by split: the coefficients in y of the real part of the polynomial at x = iy, with
     * zeros at odd powers.
     */
    private ArrayList<Integer> coefficientsInputReal = new ArrayList();
    private ArrayList<Integer> coefficientsInputImaginary = new ArrayList();

    /**
     * Degree of the input given to the constructor; it is not changed when the input is replaced
     * by a quotient.
     */
    private Integer degree = null;

    private ArrayList<FactorHelper.PairNumbers> imaginaryRoots = new ArrayList();
    private ArrayList<Expression> realRootsFactors = new ArrayList();
    private ArrayList<Expression> imaginaryRootsFactors = new ArrayList();
    private ArrayList<Expression> factors = new ArrayList();
    /**
     * Text of the factorization built by factorPolinomial, or the plain polynomial if no factor
     * was found.
     */
    private String factoredPolynomial = "";

    /**
     * An empty list gives degree -1 and empty split lists.
     */
    public FactorHelperComplex(ArrayList<Integer> coefficients)
    {
        coefficientsInput = coefficients;
        degree = Integer.valueOf(coefficientsInput.size() - 1);
        split();
    }

    public Integer getDegree()
    {
        return degree;
    }

    // Splits the coefficients into the even-power and odd-power parts, with alternating signs
    private void split()
    {
        // Substituting x = iy turns a_k x^k into a_k i^k y^k. For even k, i^k alternates between
        // +1 and -1, so this loop writes a0, 0, -a2, 0, a4 ..., which is the real part. The zeros
        // keep each value at its own power.
        int toggle = -1;
        int size = coefficientsInput.size();
        for (int k = 0; k < size; k += 2)
        {
            toggle *= -1;
            coefficientsInputReal.add(Integer.valueOf(((Integer)coefficientsInput.get(k)).intValue() * toggle));
            if (k + 2 < size) {
                coefficientsInputReal.add(Integer.valueOf(0));
            }
        }
        toggle = -1;
        // For odd k, i^k alternates between i and -i, so this loop writes a1, 0, -a3, 0 ... at
        // powers 0, 2, ..., which is the imaginary part divided by y. Example: [100, 0, 29, 0, 1]
        // gives the real list [100, 0, -29, 0, 1] and the imaginary list [0, 0, 0].
        for (int k = 1; k < size; k += 2)
        {
            toggle *= -1;
            coefficientsInputImaginary.add(Integer.valueOf(((Integer)coefficientsInput.get(k)).intValue() * toggle));
            if (k + 2 < size) {
                coefficientsInputImaginary.add(Integer.valueOf(0));
            }
        }
    }

    /**
     * Example from main: x^4+29x^2+100 has no rational real root, so the real-part polynomial
     * y^4-29y^2+100 is searched and yields y = ±2 and ±5. The all-zero imaginary list yields no
     * roots, because a zero constant term gives no candidates.
     */
    public void factorPolinomial(String variableName)
        throws AnalyticCalcException
    {
        // Saved before the quotient step below may overwrite coefficientsInput.
        coefficientsInputSaved.addAll(coefficientsInput);

        imaginaryRoots = new ArrayList();
        factors = new ArrayList();
        factoredPolynomial = "";

        FactorHelper factorHelper = new FactorHelper(coefficientsInput);
        factorHelper.factorPolinomial(variableName);

        // The returned list is FactorHelper's own accumulated list.
        realRootsFactors = factorHelper.getFactoredExpressions();

        // Fewer linear factors than the degree means some roots were not found as rational real
        // ones.
        if (realRootsFactors.size() < degree.intValue())
        {
            if (!realRootsFactors.isEmpty())
            {
                Expression expRes = null;
                Expression combined = ((Expression)realRootsFactors.get(0)).clone();
                for (int k = 1; k < realRootsFactors.size(); k++)
                {
                    expRes = ((Expression)realRootsFactors.get(k)).clone();
                    combined = combined.multiply(expRes);
                }
                Polynomial polyCombined = new Polynomial(combined, variableName);
                String strOriginal1 = buildPolynomial(variableName);
                Expression expOriginal1 = null;
                try
                {
                    expOriginal1 = calc.generateExpression(strOriginal1);
                }
                catch (AnalyticCalcException e)
                {
                    e.printStackTrace();
                }
                Polynomial polyOriginal1 = new Polynomial(expOriginal1, variableName);

                // The quotient left after dividing out the real factors becomes the input for the
                // imaginary-root search; its coefficients are truncated to int.
                Polynomial polyReminder = polyOriginal1.divide(polyCombined);
                polyOriginal1.getReminder();
                ArrayList<Double> coeff = calc.parsePolynomial2(polyReminder.getPolynomial(), variableName);

                coefficientsInput.clear();
                for (Double d : coeff) {
                    coefficientsInput.add(Integer.valueOf(d.intValue()));
                }
            }
            // split appends, so both lists are emptied before the possibly reduced coefficients
            // are split again.
            coefficientsInputReal.clear();
            coefficientsInputImaginary.clear();

            split();

            factorHelper = new FactorHelper(coefficientsInputReal);
            factorHelper.factorPolinomial(variableName);
            ArrayList<FactorHelper.PairNumbers> rootsImaginary1 = factorHelper.getPolynomialRoots();

            factorHelper = new FactorHelper(coefficientsInputImaginary);
            factorHelper.factorPolinomial(variableName);
            ArrayList<FactorHelper.PairNumbers> rootsImaginary2 = factorHelper.getPolynomialRoots();
            // When both searches found roots, any root that is also in the second list is removed
            // from the first. The loop walks backwards, so a removal does not shift entries still
            // to be visited. Both lists are then added, so such a root appears once.
            if ((!rootsImaginary1.isEmpty()) && (!rootsImaginary2.isEmpty()))
            {
                int size1 = rootsImaginary1.size();
                int size2 = rootsImaginary2.size();
                for (int k = size1 - 1; k >= 0; k--)
                {
                    FactorHelper.PairNumbers dbl1 = (FactorHelper.PairNumbers)rootsImaginary1.get(k);
                    boolean found = false;
                    for (int m = 0; m < size2; m++)
                    {
                        FactorHelper.PairNumbers dbl2 = (FactorHelper.PairNumbers)rootsImaginary2.get(m);
                        if (dbl1.equals(dbl2))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        rootsImaginary1.remove(dbl1);
                    }
                }
            }
            imaginaryRoots.addAll(rootsImaginary1);
            imaginaryRoots.addAll(rootsImaginary2);
        }
        // Real factors come first, both in factors and in the text form, each wrapped in
        // parentheses and joined with *.
        factors.addAll(realRootsFactors);

        Iterator localIterator = realRootsFactors.iterator();
        while (localIterator.hasNext())
        {
            Expression expression = (Expression)localIterator.next();
            if (!factoredPolynomial.isEmpty()) {
                factoredPolynomial += "*";
            }
            factoredPolynomial += "(" + expression.toString() + ")";
        }
        Term term1 = null;Term term2 = null;
        // Each imaginary root num/den in y gives a factor built from den*variable and num*i, with
        // the operation taken from the numerator's sign.
        for (FactorHelper.PairNumbers pair : imaginaryRoots)
        {
            term1 = null;
            term2 = null;
            try
            {
                term1 = calc.generateTerm(pair.numberTwo.toString() + "*" + variableName);
                term2 = calc.generateTerm(pair.numberOne.toString() + "*i");
                if (pair.numberOne.doubleValue() < 0.0D) {
                    term2.setOperation(Term.Operation.PLUS);
                } else {
                    term2.setOperation(Term.Operation.MINUS);
                }
                Expression expression = new Expression();
                expression.addTerm(term1);
                expression.addTerm(term2);

                factors.add(expression);

                String factorStr = "(" + expression.toString() + ")";
                if (!factoredPolynomial.isEmpty()) {
                    factoredPolynomial += "*";
                }
                factoredPolynomial += factorStr;
            }
            catch (AnalyticCalcException e)
            {
                e.printStackTrace();
            }
        }
        // The product is expanded with the static open-brackets flag on. The flag is shared
        // through AnalyticCalc, so its previous value is restored on both the success and the
        // failure path.
        if (!factoredPolynomial.isEmpty())
        {
            Expression openBrackets = null;
            boolean bOpenBrackets = AnalyticCalc.getOpenBrackets();
            try
            {
                AnalyticCalc.setOpenBrackets(true);
                openBrackets = calc.evaluateToNodes(factoredPolynomial);
                AnalyticCalc.setOpenBrackets(bOpenBrackets);
            }
            catch (AnalyticCalcException e)
            {
                e.printStackTrace();
                AnalyticCalc.setOpenBrackets(bOpenBrackets);
                return;
            }
            Polynomial polyOpenBrackets = new Polynomial(openBrackets, variableName);
            Integer resDegree = polyOpenBrackets.getDegree();
            // A lower degree means part of the polynomial is still unfactored. The original,
            // restored from the saved copy, is divided by the expanded product, and the text gets
            // *(quotient), plus +(remainder) when a remainder exists.
            if (resDegree.intValue() < degree.intValue())
            {
                coefficientsInput.clear();
                coefficientsInput.addAll(coefficientsInputSaved);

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

                Polynomial polyReminder = polyOriginal.divide(polyOpenBrackets);
                Expression reminder = polyOriginal.getReminder();

                if (!factoredPolynomial.isEmpty())
                {
                    factoredPolynomial = factoredPolynomial + "*(" + polyReminder.toString() + ")";
                    if (reminder != null) {
                        factoredPolynomial = factoredPolynomial + "+(" + reminder.toString() + ")";
                    }
                }
                else
                {
                    factoredPolynomial = polyReminder.toString();
                    if (reminder != null) {
                        factoredPolynomial = factoredPolynomial + "+(" + reminder.toString() + ")";
                    }
                }
            }
        }
        else
        {
            // If no factor was found, the text is the plain polynomial built from the current
            // coefficients.
            factoredPolynomial = buildPolynomial(variableName);
        }
    }

    /**
     * Same layout as FactorHelper's version but with integer coefficients: [-46, 13, -1, 3] with x
     * gives -46+13*x-x^2+3*x^3.
     */
    private String buildPolynomial(String variableName)
    {
        String result = "";
        Integer power = Integer.valueOf(0);
        for (Integer coeff : coefficientsInput)
        {
            String sign = "+";
            if (coeff.intValue() < 0)
            {
                sign = "-";
                coeff = Integer.valueOf(coeff.intValue() * -1);
            }
            result = result + sign;
            if (power.intValue() > 1)
            {
                if (coeff.intValue() != 1) {
                    result = result + coeff.toString() + "*" + variableName + "^" + power.toString();
                } else {
                    result = result + variableName + "^" + power.toString();
                }
            }
            else if (power.intValue() == 1)
            {
                if (coeff.intValue() != 1) {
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

    /**
     * Real-root factors followed by imaginary-root factors; returns the internal list itself.
     */
    public ArrayList<Expression> getFactors()
    {
        return factors;
    }

    public String getFactoredPolynomial()
    {
        return factoredPolynomial;
    }

    /**
     * Runs sample factorizations and prints their text forms.
     */
    public static void main(String[] args)
        throws AnalyticCalcException
    {
        ArrayList<Integer> coeff = new ArrayList();

        FactorHelperComplex factorHelper = new FactorHelperComplex(coeff);

        coeff = new ArrayList();
        coeff.add(Integer.valueOf(100));
        coeff.add(Integer.valueOf(0));
        coeff.add(Integer.valueOf(29));
        coeff.add(Integer.valueOf(0));
        coeff.add(Integer.valueOf(1));
        factorHelper = new FactorHelperComplex(coeff);
        factorHelper.factorPolinomial("x");
        factorHelper.getFactors();
        System.out.println();
        System.out.println("x^(4)+29*x^2+100 = " + factorHelper.getFactoredPolynomial());

        ArrayList<Integer> coefficients = new ArrayList();
        coefficients.add(Integer.valueOf(-46));
        coefficients.add(Integer.valueOf(13));
        coefficients.add(Integer.valueOf(-1));
        coefficients.add(Integer.valueOf(3));
        factorHelper = new FactorHelperComplex(coefficients);
        factorHelper.factorPolinomial("x");
        System.out.println();
        System.out.println("3*x^(3)+x^2+13*x-46 = " + factorHelper.getFactoredPolynomial());

        ArrayList<Integer> coefficients1 = new ArrayList();
        coefficients1.add(Integer.valueOf(-6));
        coefficients1.add(Integer.valueOf(11));
        coefficients1.add(Integer.valueOf(-6));
        System.out.println();
    }
}
