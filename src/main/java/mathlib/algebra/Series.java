/*
 * Holds a summand with a named index variable and expands it into an explicit sum over a numeric
 * range. The String constructors parse the summand with the instance's AnalyticCalc, which field
 * initialisation creates before the constructor body runs. expandToExpression puts each index
 * value from start to end, stepping by the increment, into a clone of the summand and adds the
 * copies together; multiply scales the stored summand in place.
 */
package mathlib.algebra;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

public class Series
{
    // main sum expression
    private Expression sumExpression = new Expression();

    // index element node
    private String indexName = null;

    // range
    private Double indexStartValue = null;
    /**
     * Start and end must both be set before expansion, since the loop unboxes them; the
     * constructors without a range leave them null.
     */
    private Double indexEndValue = null;

    /**
     * Step added per expansion term; it defaults to 1.0 and must be positive for the loop to reach
     * the end value.
     */
    private Double indexIncrement = 1.0;

    private AnalyticCalc calc = new AnalyticCalc();

    public Series()
    {
    }

    public Series(Expression expression, String idName)
    {
        indexName = idName;
        sumExpression = expression;
    }

    public Series(Expression expression, String idName, Double indexStart, Double indexEnd)
    {
        indexName = idName;
        sumExpression = expression;
        indexStartValue = indexStart;
        indexEndValue = indexEnd;
    }

    public Series(Expression expression, String idName, Double indexStart, Double indexEnd, Double increment)
    {
        indexName = idName;
        sumExpression = expression;
        indexStartValue = indexStart;
        indexEndValue = indexEnd;
        indexIncrement = increment;
    }

    public Series(String expression, String idName) throws AnalyticCalcException
    {
        indexName = idName;
        sumExpression = calc.generateExpression(expression);
    }

    public Series(String expression, String idName, Double indexStart, Double indexEnd)
            throws AnalyticCalcException
    {
        indexName = idName;
        sumExpression = calc.generateExpression(expression);
        indexStartValue = indexStart;
        indexEndValue = indexEnd;
    }

    public Series(String expression, String idName,
            Double indexStart, Double indexEnd, Double increment)
            throws AnalyticCalcException
    {
        indexName = idName;
        sumExpression = calc.generateExpression(expression);
        indexStartValue = indexStart;
        indexEndValue = indexEnd;
        indexIncrement = increment;
    }

    private void clear()
    {
        sumExpression = new Expression();
        indexName = null;
        // range
        indexStartValue = null;
        indexEndValue = null;
        indexIncrement = 1.0;
    }

    @Override
    public String toString()
    {
        String str = "Series( " + sumExpression.toString() + " )";
        return str;
    }

    /**
     * The end value is inclusive: with start 0.0, end 5.0 and increment 1.0 the loop substitutes k
     * = 0, 1, 2, 3, 4, 5, giving six copies. Each pass calls replaceIdentifier on a clone of
     * sumExpression, inserting the index as a DOUBLE node.
     */
    public Expression expandToExpression() throws AnalyticCalcException
    {
        Expression expandedExpression = new Expression();

        for (Double index = indexStartValue; index <= indexEndValue; index = index + indexIncrement)
        {
            Expression exp = sumExpression.clone();
            // create index node
            Tnode indexNode = new Tnode(Element.ElementType.DOUBLE, index);
            exp.replaceIdentifier(indexName, indexNode);
            expandedExpression = expandedExpression.add(exp);
        }

        expandedExpression.postBeautify(false);
        return expandedExpression;
    }

    public String expandToString() throws AnalyticCalcException
    {
        Expression expandedExpression = expandToExpression();
        return expandedExpression.toString();
    }

    /**
     * Appends a multiplication node and a number node to the end of each term's elements, changing
     * the stored expression rather than returning a new series; e.g. multiply(2.0) turns the term
     * x^k into x^k*2.0.
     */
    public void multiply(Double number)
    {
        for (Term term : sumExpression.getExpressionTerms())
        {
            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode num = new Tnode(Element.ElementType.DOUBLE, number);
            term.addElement(star);
            term.addElement(num);
        }
    }

    public Expression getSumExpression()
    {
        return sumExpression;
    }

    public void setSumExpression(Expression sumExpression)
    {
        this.sumExpression = sumExpression;
    }

    public String getIndexNode()
    {
        return indexName;
    }

    public void setIndexNode(String indexName)
    {
        this.indexName = indexName;
    }

    public Double getIndexStartValue()
    {
        return indexStartValue;
    }

    public void setIndexStartValue(Double indexStartValue)
    {
        this.indexStartValue = indexStartValue;
    }

    public Double getIndexEndValue()
    {
        return indexEndValue;
    }

    public void setIndexEndValue(Double indexEndValue)
    {
        this.indexEndValue = indexEndValue;
    }

    public Double getIndexIncrement()
    {
        return indexIncrement;
    }

    public void setIndexIncrement(Double indexIncrement)
    {
        this.indexIncrement = indexIncrement;
    }

    /**
     * Expands three series over inclusive ranges: six terms for k from 0 to 5, then three terms
     * for k from 0 to 2 twice.
     */
    public static void main(String[] args) throws AnalyticCalcException
    {
        Series series = new Series("x^k + k", "k", 0.0, 5.0);
        String expanded = series.expandToString();
        System.out.println();
        System.out.println(expanded);

        Series series1 = new Series("(x^k + k)^k", "k", 0.0, 2.0);
        String expanded1 = series1.expandToString();
        System.out.println();
        System.out.println(expanded1);

        Series series2 = new Series("(2^k + k)^k", "k", 0.0, 2.0);
        String expanded2 = series2.expandToString();
        System.out.println();
        System.out.println(expanded2);
    }
}
