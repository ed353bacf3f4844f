/*
 * Expands a double sum of a symbolic formula into one Expression by substituting concrete values
 * for two index identifiers. Constructors and setters only store the formula, the two index names
 * and each index's start, end and step; the string constructors first parse the formula with the
 * calc field. expandToExpression runs a nested loop, outer over indexName1 and inner over
 * indexName2, cloning the formula for every pair, replacing both identifiers with DOUBLE nodes and
 * adding each copy to a running sum that is beautified once at the end. multiply edits the stored
 * formula in place, so it changes every later expansion.
 */
package mathlib.algebra;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

// Sum1 = Sigma(index2 = 0, n)( X^index2 + index2 ) - expression without index1
// Sum2 = Sigma(index1 = 0, k)( Sum1 ) - expression without index2

public class DoubleSeries {

	/**
	 * The formula added once per index pair; expansion works on clones, so expanding leaves it as
	 * it is.
	 */
	private Expression sumExpression = new Expression();// Sum1 expression field
	private String indexName1 = null; // index2 name
	private String indexName2 = null; // index1 name
	/**
	 * Start and end values stay null until a constructor or setter gives them; the loop conditions
	 * in expandToExpression unbox them, so they must be set before expanding.
	 */
	private Double indexStartValue1 = null;// index2 start value (left)
	private Double indexEndValue1 = null;// index2 end value (right)
	/**
	 * Steps default to 1.0, so each index runs through whole-number steps from its start to its
	 * end inclusive.
	 */
	private Double indexIncrement1 = 1.0;// index2 increment
	private Double indexStartValue2 = null;// index1 start value (left)
	private Double indexEndValue2 = null;// index1 end value (right)
	private Double indexIncrement2 = 1.0;// index1 increment
	
	/**
	 * Created at field initialisation, before any constructor body runs, so the string
	 * constructors can already parse with it.
	 */
	private AnalyticCalc calc = new AnalyticCalc();

	public DoubleSeries() {
	}
	
	public DoubleSeries(Expression expression, 
						String idName1, String idName2) {
		// Leaves all bounds null; set them with the setters before expanding.
		indexName1 = idName1;
		indexName2 = idName2;
		sumExpression = expression;
	}
	
	public DoubleSeries(Expression expression, 
						String idName1, String idName2, 
						Double indexStart1, Double indexEnd1, 
						Double indexStart2, Double indexEnd2) {
		sumExpression = expression;
		indexName1 = idName1;
		indexStartValue1 = indexStart1;
		indexEndValue1 = indexEnd1;
		
		indexName2 = idName2;
		indexStartValue2 = indexStart2;
		indexEndValue2 = indexEnd2;
	}
	
	public DoubleSeries(Expression expression, 
						String idName1, String idName2, 
						Double indexStart1, Double indexEnd1, Double increment1, 
						Double indexStart2, Double indexEnd2, Double increment2) {
		sumExpression = expression;
		indexName1 = idName1;
		indexStartValue1 = indexStart1;
		indexEndValue1 = indexEnd1;
		
		indexName2 = idName2;
		indexStartValue2 = indexStart2;
		indexEndValue2 = indexEnd2;
		
		indexIncrement1 = increment1;
		indexIncrement2 = increment2;
	}
	
	public DoubleSeries(String expression, 
						String idName1, String idName2) 
								throws AnalyticCalcException {
		// A parse failure throws AnalyticCalcException before the index names are stored.
		sumExpression = calc.generateExpression(expression);
		indexName1 = idName1;
		indexName2 = idName2;
	}
	
	public DoubleSeries(String expression, 
						String idName1, String idName2, 
						Double indexStart1, Double indexEnd1, 
						Double indexStart2, Double indexEnd2) 
								throws AnalyticCalcException {
		sumExpression = calc.generateExpression(expression);
		indexName1 = idName1;
		indexStartValue1 = indexStart1;
		indexEndValue1 = indexEnd1;
		
		indexName2 = idName2;
		indexStartValue2 = indexStart2;
		indexEndValue2 = indexEnd2;
	}
		
	public DoubleSeries(String expression, 
						String idName1, String idName2, 
						Double indexStart1, Double indexEnd1, Double increment1, 
						Double indexStart2, Double indexEnd2, Double increment2) 
								throws AnalyticCalcException {
		sumExpression = calc.generateExpression(expression);
		indexName1 = idName1;
		indexStartValue1 = indexStart1;
		indexEndValue1 = indexEnd1;
		
		indexName2 = idName2;
		indexStartValue2 = indexStart2;
		indexEndValue2 = indexEnd2;
		
		indexIncrement1 = increment1;
		indexIncrement2 = increment2;
	}
	
	private void clear() {
		// Restores the state of a new object: empty formula, null names and bounds, and steps of
		// 1.0.
		sumExpression = new Expression();
		indexName1 = null;
		indexName2 = null;
		indexStartValue1 = null;
		indexEndValue1 = null;
		indexIncrement1 = 1.0;
		indexStartValue2 = null;
		indexEndValue2 = null;
		indexIncrement2 = 1.0;
	}
	
	public String toString() {
		// Shows only the formula, not the index names or ranges.
		String str = new StringBuilder()
							.append("DoubleSeries( ")
							.append(sumExpression.toString())
							.append(" )")
							.toString();
		return str;
	}
	
	// Expand Sum1 to expression without index2
	// Expand Sum2 to expression without index1
	public Expression expandToExpression() throws AnalyticCalcException {
		Expression expandedExpression = new Expression();
		// Index values grow by repeated Double addition and the end is inclusive, so 0 to 5 with
		// step 1.0 takes 0, 1, 2, 3, 4, 5; a zero or negative step never passes the end value.
		for (Double index1 = indexStartValue1; index1 <= indexEndValue1; index1 += indexIncrement1) {
			for (Double index2 = indexStartValue2; index2 <= indexEndValue2; index2 += indexIncrement2) {
				// A fresh clone per pair keeps one pair's substitutions out of the stored formula
				// and out of every other pair.
				Expression exp = sumExpression.clone();
				Tnode indexNode1 = new Tnode(Element.ElementType.DOUBLE, index1);
				Tnode indexNode2 = new Tnode(Element.ElementType.DOUBLE, index2);
				// Identifiers are replaced by numeric nodes rather than evaluated, so symbols such
				// as x remain in the result; in main, 6 outer values of k times 7 inner values of
				// n give 42 added copies.
				exp.replaceIdentifier(indexName1, indexNode1);
				exp.replaceIdentifier(indexName2, indexNode2);
				expandedExpression = expandedExpression.add(exp);						
			}
		}
		// Beautifies once, after all additions, instead of after every step.
		expandedExpression.postBeautify(false);
		return expandedExpression;
	}
	
	// Expand Sum1 to expression without index2
	// Expand Sum2 to expression without index1
	public String expandToString() throws AnalyticCalcException {
		Expression expandedExpression = expandToExpression();
		return expandedExpression.toString();
	}
	
	public void multiply(Double number) {
		// Appends "*" and the number to every term of the stored formula, so each term ends with a
		// factor of number, e.g. with 2.0 the term x^k becomes x^k * 2.0.
		for (Term term : sumExpression.getExpressionTerms())  {
			Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
			Tnode num = new Tnode(Element.ElementType.DOUBLE, number);
			term.addElement(star);
			term.addElement(num);
		}
	}

	public Expression getSumExpression() {
		// Returns the stored formula itself, so changes made through it show up in later
		// expansions.
		return sumExpression;
	}

	public void setSumExpression(Expression sumExpression) {
		this.sumExpression = sumExpression;
	}

	public String getIndexName1() {
		return indexName1;
	}

	public void setIndexName1(String indexName1) {
		this.indexName1 = indexName1;
	}

	public String getIndexName2() {
		return indexName2;
	}

	public void setIndexName2(String indexName2) {
		this.indexName2 = indexName2;
	}

	public Double getIndexStartValue1() {
		return indexStartValue1;
	}

	public void setIndexStartValue1(Double indexStartValue1) {
		this.indexStartValue1 = indexStartValue1;
	}

	public Double getIndexEndValue1() {
		return indexEndValue1;
	}

	public void setIndexEndValue1(Double indexEndValue1) {
		this.indexEndValue1 = indexEndValue1;
	}
	
	public Double getIndexIncrement1() {
		return indexIncrement1;
	}

	public void setIndexIncrement1(Double indexIncrement1) {
		this.indexIncrement1 = indexIncrement1;
	}

	public Double getIndexStartValue2() {
		return indexStartValue2;
	}

	public void setIndexStartValue2(Double indexStartValue2) {
		this.indexStartValue2 = indexStartValue2;
	}

	public Double getIndexEndValue2() {
		return indexEndValue2;
	}

	public void setIndexEndValue2(Double indexEndValue2) {
		this.indexEndValue2 = indexEndValue2;
	}

	public Double getIndexIncrement2() {
		return indexIncrement2;
	}

	public void setIndexIncrement2(Double indexIncrement2) {
		this.indexIncrement2 = indexIncrement2;
	}

	public AnalyticCalc getCalc() {
		return calc;
	}

	public void setCalc(AnalyticCalc calc) {
		this.calc = calc;
	}

	public static void main(String[] args) throws AnalyticCalcException 
	{
		// Sum1 = Sigma(k = 0, 5)(x^k + k)
		// Sum2 = Sigma(n = 0, 6)(Sum1)
		DoubleSeries series = new DoubleSeries("x^k + k", "k", "n", 0.0, 5.0, 0.0, 6.0);
		String expanded = series.expandToString();
		System.out.println();
		System.out.println(expanded);
	}
}
