/*
 * These JUnit tests run string expressions through one AnalyticCalc and the algebra classes, then
 * compare the exact printed result or the numbers that come back. The cubic tests pass each root
 * back through the calculator to read it as a complex number. Every malformed-input case goes
 * through assertRefused, which passes only when the call throws AnalyticCalcException.
 */
package mathlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import mathlib.algebra.AnalyticCalcException;
import mathlib.algebra.ComplexNumber;
import mathlib.algebra.CubicEquation;
import mathlib.algebra.Determinant;
import mathlib.algebra.DoubleSeries;
import mathlib.algebra.Equation;
import mathlib.algebra.FactorHelper;
import mathlib.algebra.Matrix;
import mathlib.algebra.NDegreeEquation;
import mathlib.algebra.Polynomial;
import mathlib.algebra.QuadraticEquation;
import mathlib.algebra.Series;
import mathlib.algebra.SystemEquations;
import mathlib.algebra.Term;
import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Location;
import mathlib.javaccTree.Expression;

public class AnalyticCalcTest {

    /**
     * JUnit 4 builds a new instance of the class for each test method, so no calculator state
     * carries over from one test to the next.
     */
    private final AnalyticCalc calc = new AnalyticCalc();

    @Test
    public void evaluateSimplifies() throws Exception {
        assertEquals("5*x", calc.evaluate("2*x+3*x"));
        assertEquals("x^2-1", calc.evaluate("(x-1)*(x+1)"));
        // Power is right-associative: 2^(2^3) = 2^8 = 256, whereas (2^2)^3 would give 64.
        assertEquals("256", calc.evaluate("2^2^3"));
        // The exponents subtract: y^(-2 - (-3)) = y^1.
        assertEquals("y", calc.evaluate("y^-2/y^-3"));
        assertEquals("1", calc.evaluate("sin(x)^2+cos(x)^2"));
        // The double minus before 3.5 becomes a plus, and x2-x1 keeps its written order.
        assertEquals("x2-x1+3.5", calc.evaluate("x2-x1--3.5"));
        // Unary minus binds weaker than ^, so this stays -(x^2) and does not become x^2.
        assertEquals("-x^2", calc.evaluate("-x^2"));
        // The imaginary parts cancel, (2+i)+(3-i) = 5, so no i is left in the result.
        assertEquals("5*b", calc.evaluate("((2+i)+(3-i))*b"));
        assertEquals("1/5*b", calc.evaluate("b/((2+i)+(3-i))"));
        // (2*x)^2 expands to 4*x^2, so 3/(4*x^2) is printed as the chain 3/4/x^2.
        assertEquals("3/4/x^2", calc.evaluate("3/(2*x)^2"));
        // All three fractions share the denominator a+3-2*b, and the combined numerator 3-2*b+a
        // equals it, so the result is 1.
        assertEquals("1", calc.evaluate("3/(a + 3 - 2*b) - 2/(a + 3 - 2*b)*b + a/(a + 3 - 2*b)"));
        assertEquals("2", calc.evaluate("log10(100)"));
    }

    @Test
    public void openBracketsDistributes() throws Exception {
        // The brackets are distributed without simplifying, and each factor is placed after the
        // term it multiplies.
        assertEquals("x*2+1*2", calc.openBrackets("2*(x+1)"));
        assertEquals("a/c+b/c", calc.openBrackets("(a+b)/c"));
        // Subtraction is rewritten as adding -1 times the subtrahend.
        assertEquals("a+-1*b", calc.openBrackets("a-b"));
    }

    @Test
    public void derivative() throws Exception {
        // This is the product rule: x^2*cos(x) + 2*x*sin(x). The unknown f(x) is differentiated
        // symbolically to f'(x).
        assertEquals("cos(x)*x^2+2*sin(x)*x+f'(x)", calc.getDerivative("x^2*sin(x)+f(x)", "x"));
        // The derivative of -1/x comes out as +x^(-2), written with a bracketed negative exponent.
        assertEquals("2*x+x^(-2)", calc.getDerivative("x^2-1/x", "x"));
        // a function with no derivative rule, even inside another function
        assertRefused(() -> calc.getDerivative("sin(hashCode(x))", "x"));
    }

    @Test
    public void polynomialCoefficients() throws Exception {
        // The coefficient list is indexed by power: index 0 holds the constant 5 and index 2 holds
        // the 3 of x^2.
        assertEquals(Arrays.asList(5.0, -2.0, 3.0), calc.parsePolynomial("3*x^2-2*x+5", "x"));
        // The constant 0 is still listed, so plain x gives [0, 1].
        assertEquals(Arrays.asList(0.0, 1.0), calc.parsePolynomial("x", "x"));
        assertEquals(Arrays.asList(5.0, -2.0, 3.0), calc.parsePolynomial2(calc.generateExpression("3*x^2-2*x+5"), "x"));

        // The map is keyed by power, and each Term prints with its sign.
        Map<Integer, Term> byPowers = calc.parsePolynomialAnalytic("a*x^2+b*x-c", "x");
        assertEquals("+a", byPowers.get(2).toString());
        assertEquals("+b", byPowers.get(1).toString());
        assertEquals("-c", byPowers.get(0).toString());
    }

    @Test
    public void polynomialDivisionAndFactoring() throws Exception {
        Polynomial dividend = new Polynomial(new Expression("x^2-3*x+2"), "x");
        Polynomial divisor = new Polynomial(new Expression("x-2"), "x");
        // Since x^2-3*x+2 = (x-1)*(x-2), the division by x-2 is exact.
        assertEquals("x-1", dividend.divide(divisor).toString());

        // The coefficients are read lowest power first, as 2-3*x+x^2, whose factors x-2 and x-1
        // the assertion expects.
        FactorHelper factorHelper = new FactorHelper(new ArrayList<Integer>(Arrays.asList(2, -3, 1)));
        factorHelper.factorPolinomial("x");
        ArrayList<String> factors = new ArrayList<String>();
        for (Expression factor : factorHelper.getFactoredExpressions()) {
            factors.add(factor.toString());
        }
        // The check ignores factor order: exactly two factors, and both expected ones present.
        assertTrue(factors.toString(), factors.size() == 2 && factors.containsAll(Arrays.asList("x-2", "x-1")));
    }

    @Test
    public void quadraticAndCubicEquations() throws Exception {
        // These coefficients run highest power first: x^2-5*x+6 has roots 3 and 2, printed one per
        // line.
        QuadraticEquation equation = new QuadraticEquation(new ArrayList<String>(Arrays.asList("1", "-5", "6")));
        assertTrue(equation.solve());
        assertEquals("3\n2", equation.toString());
        // The discriminant is 4-20 = -16, so the roots are the complex pair -1±2*i.
        equation = new QuadraticEquation(new ArrayList<String>(Arrays.asList("1", "2", "5")));
        assertTrue(equation.solve());
        assertEquals("-1+2*i\n-1-2*i", equation.toString());

        // x^3-6*x^2+11*x-6 = (x-1)*(x-2)*(x-3). The same object is then solved again with solve()
        // and must give the same roots.
        CubicEquation cubic = new CubicEquation(new ArrayList<String>(Arrays.asList("1", "-6", "11", "-6")));
        assertTrue(cubic.solveCardano());
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), roots(cubic));
        assertTrue(cubic.solve());
        assertEquals(Arrays.asList(1.0, 2.0, 3.0), roots(cubic));
        // 2*x^3-4*x^2-22*x+24 = 2*(x+3)*(x-1)*(x-4), which checks a leading coefficient other than
        // 1.
        cubic = new CubicEquation(new ArrayList<String>(Arrays.asList("2", "-4", "-22", "24")));
        assertTrue(cubic.solveCardano());
        assertEquals(Arrays.asList(-3.0, 1.0, 4.0), roots(cubic));

        // Here the coefficients are lowest power first, -2+0*x+x^2, so the root reached from the
        // start value 1.0 is √2. preparation() is called before solve.
        NDegreeEquation newton = new NDegreeEquation(new ArrayList<Double>(Arrays.asList(-2.0, 0.0, 1.0)), "x");
        newton.preparation();
        assertEquals(Math.sqrt(2.0), newton.solve(1.0), 1e-3);
    }

    /** The values of the evaluated roots, sorted and rounded; each must be real */
    private List<Double> roots(CubicEquation cubic) throws AnalyticCalcException {
        List<Double> values = new ArrayList<Double>();
        for (Expression root : Arrays.asList(cubic.getX1(), cubic.getX2(), cubic.getX3())) {
            // Each root expression is simplified by evaluate and parsed again before its complex
            // value is read.
            ComplexNumber value = calc.generateExpression(calc.evaluate(root.toString())).getComplexValue();
            assertEquals(root.toString(), 0.0, value.getImaginary(), 1e-9);
            // Rounding to nine decimals lets a value such as 2.9999999999 compare equal to 3.0 in
            // the exact list comparison.
            values.add(Math.round(value.getReal() * 1e9) / 1e9);
        }
        // Sorting removes any dependence on which of x1, x2 and x3 holds which root.
        Collections.sort(values);
        return values;
    }

    @Test
    public void equationRearrangement() throws Exception {
        // From b-2*a^x = a^x+3 comes 3*a^x = b-3, so a^x = b/3-1 and x = log(b/3-1)/log(a).
        Equation equation = new Equation("b - 2*a^x", "a^x + 3");
        equation.factorNodeOnLeft("x");
        assertEquals("x = log(-1+1/3*b)/log(a)", equation.toString());
        equation.swapLeftRight();
        assertEquals("log(-1+1/3*b)/log(a) = x", equation.toString());

        // Each row holds the left side, the right side and the expected rearranged equation. For
        // example, 2*x^3 = L gives x = (L/2)^(1/3).
        String[][] solved = { { "x + 2", "3", "x = 1" }, { "2*x + 1", "7", "x = 3" },
                { "2*x^3", "L", "x = (1/2*L)^(1/3)" }, { "3*sin(x)", "6", "x = asin(2)" } };
        for (String[] sides : solved) {
            equation = new Equation(sides[0], sides[1]);
            equation.factorNodeOnLeft("x");
            assertEquals(sides[2], equation.toString());
        }
    }

    @Test
    public void determinantAndMatrices() throws Exception {
        // Expanding along the first row: 1*(20-63) - 2*(15-54) + 2*(21-24) = -43 + 78 - 6 = 29.
        Determinant det = Determinant.generateDeterminant(new String[][] { { "1", "2", "2" }, { "3", "4", "9" }, { "6", "7", "5" } });
        assertEquals("29", det.calcAsString());

        Matrix m = Matrix.constructMatrix(new String[][] { { "1", "2" }, { "3", "4" } });
        // The product [[1,2],[3,4]]·[1,3] gives the column [1+6, 3+12] = [7, 15].
        assertEquals("[7, 15]", m.multiply(Matrix.constructMatrix(new String[][] { { "1" }, { "3" } })).getColumnAsStrings(0).toString());
    }

    @Test
    public void linearSystems() throws Exception {
        Matrix a = Matrix.constructMatrix(new String[][] { { "1", "1" }, { "1", "-1" } });
        Matrix b = Matrix.constructMatrix(new String[][] { { "3" }, { "1" } });
        // The system x+y = 3, x-y = 1 has the solution x = 2, y = 1.
        Matrix x = new SystemEquations(a, b).solve();
        x.beautify();
        assertEquals("[2, 1]", x.getColumnAsStrings(0).toString());

        // the level diagram's call
        Matrix levels = calc.SolveSystemLinearEquation("x1,x2,x3",
                new ArrayList<String>(Arrays.asList("x2-x1-12.3", "x3-x1-5.0E-6", "x1")), null);
        // Each string is an expression equal to zero, which gives x1 = 0, x2 = x1+12.3 and x3 =
        // x1+5e-6. The tight tolerance on x3 checks that the tiny separation survives.
        assertEquals(0.0, levels.getElement(0, 0).getNumericalValue(), 1e-12);
        assertEquals(12.3, levels.getElement(1, 0).getNumericalValue(), 1e-12);
        assertEquals(5.0E-6, levels.getElement(2, 0).getNumericalValue(), 1e-15);
    }

    @Test
    public void seriesExpansion() throws Exception {
        // Summing k = 0..5 gives 1+x+…+x^5 plus 0+1+…+5 = 15, so the constants total 16.
        assertEquals("x+x^2+x^3+x^4+x^5+16", new Series("x^k + k", "k", 0.0, 5.0).expandToString());
        // The terms for k = 0, 1, 2 are 1^0 + 3^1 + 6^2 = 1 + 3 + 36 = 40.
        assertEquals("40", new Series("(2^k + k)^k", "k", 0.0, 2.0).expandToString());
        // The outer index n runs from 0 to 6, so the inner sum is taken seven times: 7*16 = 112.
        assertEquals("(7*x+7*x^2+7*x^3+7*x^4+7*x^5+112)",
                new DoubleSeries("x^k + k", "k", "n", 0.0, 5.0, 0.0, 6.0).expandToString());
    }

    @Test
    public void ruleOnSelection() throws Exception {
        Expression expression = calc.generateExpression("exp(x)*exp(y)");
        Location root = new Location();
        // Printing with locations fills the root Location tree, so a character position can be
        // mapped back to a node.
        expression.toStringWithLocation(0, 0, root);
        // The node picked is the function that starts at position 0, which is exp(x).
        Location selection = root.getLocationElementAtPosition(0, Location.LocationType.FUNCTION);
        calc.doApplyExpRule1OnSelection(selection);
        // The rule rewrites the expression in place, merging the two exponentials into one exp of
        // the summed arguments.
        assertEquals("exp(y+x)", expression.toString());
    }

    @Test
    public void malformedExpressionsAreRefusedByEachParser() {
        // The bracket is left unclosed.
        String malformed = "2*(x+";
        assertRefused(() -> calc.evaluate(malformed));
        assertRefused(() -> calc.openBrackets(malformed));
        assertRefused(() -> calc.parsePolynomial(malformed, "x"));
        assertRefused(() -> calc.parsePolynomialAnalytic(malformed, "x"));
        // An empty polynomial string must also be refused.
        assertRefused(() -> calc.parsePolynomial("", "x"));
        assertRefused(() -> calc.evaluate("2 # 3"));
    }

    /**
     * Runnable cannot throw the checked AnalyticCalcException, so this interface lets lambdas that
     * call the calculator be passed in.
     */
    private interface Call {
        void run() throws AnalyticCalcException;
    }

    /**
     * fail throws an AssertionError, which this catch does not take, so a call that returns
     * normally fails the test. Any other exception type also escapes and fails it.
     */
    private static void assertRefused(Call call) {
        try {
            call.run();
            fail("no AnalyticCalcException");
        } catch (AnalyticCalcException e) {
            // expected
        }
    }
}
