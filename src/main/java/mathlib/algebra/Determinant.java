/*
 * Holds a square grid of symbolic Expression cells and evaluates it as a determinant by cofactor
 * expansion along the first row, recursing on minors down to the 2×2 and 1×1 cases. The copying
 * and list constructors and both string parsers route cells through define, so stored cells are
 * clones of the input. The rank field, not the list size, drives doCalc and dump, so code that
 * reshapes the rows must set rank to match, as minorDet does. Results come from Expression
 * arithmetic (multiply, add, subtract) followed by beautifyExpressionsInNodes.
 */
package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

// Determinant is represented as a simple arraylist array. But it could be
// also represented like a matrix with Expression cell elements
public class Determinant {
	
	/**
	 * Size used by doCalc and dump; define sets it to the row count, while clear leaves it alone.
	 */
	private int rank = 0;
	private ArrayList<ArrayList<Expression>> determinant = new ArrayList<ArrayList<Expression>>();
	private AnalyticCalc calc = new AnalyticCalc();
	
	public Determinant() {
		// Starts as the 1×1 grid holding the integer 1.
		makeUnary(1);
	}
	
	public Determinant(Determinant det) {
		// define recomputes rank from the row count right after this, so the copy's rank matches
		// det's row list.
		rank = det.getRank();
		define(det.determinant);
	}
	
	public Determinant(ArrayList<ArrayList<Expression>> det) {
		define(det);
	}
	
	/**
	 * Parses each string with generateExpression, keeping the row and column layout, then passes
	 * the grid to define, which clones the parsed cells again; a parse failure throws before
	 * define runs, so the current contents stay as they were.
	 */
	public void buildFromStrings(ArrayList<ArrayList<String>> det) throws AnalyticCalcException {
		AnalyticCalc calc = new AnalyticCalc();
		ArrayList<ArrayList<Expression>> arrayExpressions = new ArrayList<ArrayList<Expression>>();
		for (ArrayList<String> strings : det) {
			ArrayList<Expression> expressions = new ArrayList<Expression>();
			arrayExpressions.add(expressions);
			for (String str : strings) {
				Expression exp = calc.generateExpression(str);
				expressions.add(exp);
			}
		}
		define(arrayExpressions);
	}
	
	// Do deep copy of expressions in array
	public void define(ArrayList<ArrayList<Expression>> det) {
		// Empties the grid first so rows are appended to a fresh list; rank then becomes the
		// number of rows read, e.g. 3 for a 3×3 input, and row lengths are taken as given.
		clear();
		int r = 0;
		for (ArrayList<Expression> detRow : det) {
			r += 1;
			ArrayList<Expression> row = new ArrayList<Expression>();
			determinant.add(row);
			for (Expression elem : detRow) {
				row.add(elem.clone());
			}
		}
		rank = r;
	}
	
	public Determinant clone() {
		return new Determinant(this);
	}
	
	public ArrayList<ArrayList<Expression>> getDeterminant() {
		// Returns the live row list, so edits through it change this determinant.
		return determinant;
	}
	
	public Expression getExpression(int i, int j) {
		ArrayList<Expression> row = determinant.get(i);
		// Indices are zero-based, row then column; out-of-range values throw
		// IndexOutOfBoundsException from ArrayList.
		return row.get(j);
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int r) {
		rank = r;
	}

	public void clear() {
		// Only the rows are discarded; rank keeps its old value until the caller sets it.
		determinant = new ArrayList<ArrayList<Expression>>();
	}
	
	// Value 1 everywhere on the diagonal
	private void makeUnary(int rank) {
		clear();
		this.rank = rank;
		// Diagonal cells get a one-term formula holding integer 1 and all others integer 0, so
		// rank 3 yields the 3×3 identity.
		for (int i = 0; i < rank; i++) {
			ArrayList<Expression> row = new ArrayList<Expression>();
			determinant.add(row);
			for (int j = 0; j < rank; j++) {
				ArrayList<ArrayList<Tnode>> formula = new ArrayList<ArrayList<Tnode>>(); 
				ArrayList<Tnode> term = new ArrayList<Tnode>();
				formula.add(term);
				if (i == j) {
					Tnode node = new Tnode(Element.ElementType.INTEGER, 1);
					term.add(node);
					Expression exp = new Expression(formula);
					row.add(exp);
				} else {
					Tnode node = new Tnode(Element.ElementType.INTEGER, 0);
					term.add(node);
					Expression exp = new Expression(formula);
					row.add(exp);
				}
			}
		}
	}
	
	// The remaining Determinant creates by deleting one row and one column
	public Determinant minorDet(int row, int col) {
		// Works on a clone so this grid is untouched; for a 3×3 grid, minorDet(0, 1) keeps rows 1
		// and 2 and columns 0 and 2.
		Determinant det = this.clone();
		det.deleteColumn(col);
		det.deleteRow(row);
		// Needed because the clone's rank is still the original row count and deleteRow does not
		// change it, while doCalc and dump read rank.
		det.setRank(rank - 1);
		return det;
	}
	
	public void deleteColumn(int col) {
		for (ArrayList<Expression> row : determinant) {
			// remove(int) removes by position, shifting later cells one place left.
			row.remove(col);
		}
	}
	
	public void deleteRow(int row) {
		determinant.remove(row);
	}
	
	public Expression calcAsExpression() throws AnalyticCalcException {
		Expression expression = doCalc();
		return expression;
	}
	
	public String calcAsString() throws AnalyticCalcException {
		Expression res = doCalc();
		return res.toString();
	}
	
	private Expression doCalc() throws AnalyticCalcException {
		
		if (rank == 1) {
			// Returns the stored cell itself, not a clone.
			return this.getExpression(0, 0);
		} else if (rank == 2) {
			Expression exp00 = this.getExpression(0, 0);
			Expression exp11 = this.getExpression(1, 1);
			Expression exp01 = this.getExpression(0, 1);
			Expression exp10 = this.getExpression(1, 0);
			Expression multi1 = exp00.multiply(exp11);
			Expression multi2 = exp01.multiply(exp10);
			// Computes a·d − b·c for the grid [[a, b], [c, d]].
			Expression subtr = multi1.subtract(multi2);
			subtr.beautifyExpressionsInNodes(false);
			return subtr;
		} else {
			Expression sum = null;
			// Calc in first row for i = 0 
			ArrayList<Expression> row = determinant.get(0);
			for (int c = 0; c < rank; c++) {
				Expression Aij = row.get(c);
				// The cofactor sign along row 0 alternates +1, −1, +1 with the column index and is
				// built as an Expression from the text "1" or "-1".
				Integer one = (c % 2 == 0) ? 1 : -1;
				Expression m1 = new Expression(one.toString());
				Expression multi = Aij.multiply(m1);
				Determinant minor = minorDet(0, c);
				// Each recursive call works on a fresh minor one rank smaller, ending at the 2×2
				// case; for the sample data in main this gives 1·(4·5−9·7) − 2·(3·5−9·6) +
				// 2·(3·7−4·6) = −43 + 78 − 6 = 29.
				Expression minorRes = minor.doCalc();
				multi = multi.multiply(minorRes);
				// The first product seeds the sum, so no zero expression is needed to start from.
				if (c == 0)
					sum = multi;
				else
					sum = sum.add(multi);
			}
			sum.beautifyExpressionsInNodes(false);
			return sum;
		}
	}
	
	public String dump() {
		StringBuffer result = new StringBuffer();
		// Prints only the first rank rows and columns; each row starts on a new line and each cell
		// is preceded by two spaces.
		for (int i = 0; i < rank; i++) {
			ArrayList<Expression> row = determinant.get(i);
			result.append("\n");
			for (int j = 0; j < rank; j++) {
				Expression elem = row.get(j);
				result.append("  ");
				result.append(elem.toString());
			}
		}
		return result.toString();
	}
	
	public String toString() {
		return dump();
	}
	
	public static Determinant generateDeterminant(String[][] data) throws AnalyticCalcException {
		AnalyticCalc calc = new AnalyticCalc();
		ArrayList<ArrayList<Expression>> detArray = new ArrayList<ArrayList<Expression>>();
		for (String[] aStr : data) {
			ArrayList<Expression> row = new ArrayList<Expression>();
			detArray.add(row);
			for (String s : aStr) {
				Expression exp = calc.generateExpression(s);
				row.add(exp);
			}
		}
		// The constructor clones the parsed cells once more through define.
		Determinant det = new Determinant(detArray);
		return det;
	}
	
	public static void main(String[] args) throws AnalyticCalcException 
	{	
		String[][] data =
		{
			{ "1", "2", "2" },
			{ "3", "4", "9" },
			{ "6", "7", "5" }
		};
		
		Determinant det = generateDeterminant(data);
		String image = det.dump();
		System.out.println();
		System.out.println(image);
		String result = det.calcAsString();
		System.out.println();
		System.out.println(result);
		
		int rank = 3;
		// Reuses the same object, replacing the 3×3 sample with the 3×3 identity.
		det.makeUnary(rank);
		image = det.dump();
		System.out.println();
		System.out.println(image);

	}

}
