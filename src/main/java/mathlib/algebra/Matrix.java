/*
 * Holds a grid of symbolic Expression elements as a list of rows and performs matrix algebra on
 * it: identity construction, minors, transpose, determinant, cofactor inverse, element-wise add
 * and subtract, and products with a scalar Expression or another matrix. The rows and cols
 * counters are kept apart from the list; define sets both from the list, but deleteRow,
 * deleteColumn and the setDimension methods change only one side, so callers such as minorDet must
 * bring them back in step. Arithmetic methods build a new row list, wrap it with the list
 * constructor, which clones every element, then beautify that result.
 */
package mathlib.algebra;

import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

public class Matrix
{
	/**
	 * Counters read by dump, transpose, getColumnAsStrings and the arithmetic loops, so they must
	 * match the row list for those loops to cover exactly the stored elements.
	 */
	private int rows = 0;
	private int cols = 0;
	private ArrayList<ArrayList<Expression>> matrix = new ArrayList<ArrayList<Expression>>();

	public Matrix()
	{
		// A matrix built with no arguments is the 1x1 identity, holding the single element 1.
		makeUnary(1, 1);
	}
	
	/**
	 * Make an exact copy of a given matrix
	 */
	public Matrix(Matrix mat)
	{
		this.rows = mat.rows;
		this.cols = mat.cols;
		// define resets rows and cols from the list sizes, so the two assignments above are
		// overwritten; each element is stored as a clone rather than mat's own object.
		define(mat.matrix);
	}
	
	/**
	 * Build a matrix from a determinant
	 */
	public Matrix(Determinant det)
	{
		rows = det.getRank();
		cols = rows;
		ArrayList<ArrayList<Expression>> detArray = det.getDeterminant();
		// define takes the dimensions again from detArray, replacing the rank-based values set
		// above.
		define(detArray);
	}

	public Matrix(ArrayList<ArrayList<Expression>> det)
	{
		define(det);
	}

	/**
	 * Store a multidimentional expressions into the matrix 
	 */
	public void define(ArrayList<ArrayList<Expression>> mat)
	{
		// Clearing first lets define be called on a matrix that already holds data: old rows are
		// dropped, and an empty list leaves a 0x0 matrix.
		clear();
		rows = mat.size();
		for (ArrayList<Expression> matRow : mat)
		{
			ArrayList<Expression> row = new ArrayList<Expression>();
			
			// cols ends as the length of the last row, since each pass overwrites it; unequal row
			// lengths are not checked, so rows of 2, 2 and 3 elements give cols 3.
			cols = matRow.size();
			matrix.add(row);
			for(Expression elem : matRow)
			{
				row.add(elem.clone());
			}
		}
	}

	@Override
	public Matrix clone()
	{
		return new Matrix(this);
	}
	
	/**
	 * Get the matrix expressions as raw strings
	 */
	public ArrayList<ArrayList<String>> getAsStrings()
	{
		ArrayList<ArrayList<String>> strings = new ArrayList<ArrayList<String>>();
		for(ArrayList<Expression> expressions: matrix )
		{
			ArrayList<String> row = new ArrayList<String>();
			for( Expression expression: expressions)
			{
				row.add(expression.toString());
			}
			strings.add(row);
		}

		return strings;
	}

	public Expression getElement(int i, int j)
	{
		ArrayList<Expression> row = matrix.get(i);
		return row.get(j);
	}

	public void setElement(int i, int j, Expression expression)
	{
		ArrayList<Expression> row = matrix.get(i);
		// The given Expression is stored as passed, without a clone.
		row.set(j, expression);
	}

	public int rows()
	{
		return rows;
	}

	public int columns()
	{
		return cols;
	}

	public void setDimensionRows(int r)
	{
		// Changes only the counter, not the row list; minorDet uses it after removing a row and a
		// column.
		rows = r;
	}

	public void setDimensionColumns(int c)
	{
		cols = c;
	}

	public void clear()
	{
		matrix = new ArrayList<ArrayList<Expression>>();
		rows = 0;
		cols = 0;
	}

	/**
	 * make a unary matrix
	 */
	public void makeUnary(int dimI, int dimJ)
	{
		// Non-square sizes return at once and leave the matrix unchanged, with no error.
		if( dimI != dimJ ) return;
		
		clear();
		rows = dimI;
		cols = dimJ;
		
		for( int i = 0; i < rows; i++ )
		{
			ArrayList<Expression> row = new ArrayList<Expression>();
			matrix.add(row);
			
			for( int j = 0; j < cols; j++ )
			{
				ArrayList<ArrayList<Tnode>> formula = new ArrayList<ArrayList<Tnode>>();
				// Diagonal cells get an Expression of one term holding the integer 1, all others
				// the integer 0; for size 2 this gives [[1,0],[0,1]].
				if( i == j )
				{
					ArrayList<Tnode> term = new ArrayList<Tnode>();
					formula.add(term);
					Tnode node = new Tnode(Element.ElementType.INTEGER, Integer.valueOf(1));
					term.add(node);
					Expression exp = new Expression(formula);
					row.add(exp);
				}else
				{
					ArrayList<Tnode> term = new ArrayList<Tnode>();
					formula.add(term);
					Tnode node = new Tnode(Element.ElementType.INTEGER, Integer.valueOf(0));
					term.add(node);
					Expression exp = new Expression(formula);
					row.add(exp);
				}
			}
		}
	}

	public Matrix minorDet(int row, int col)
	{
		// Works on a clone so this matrix keeps its shape; the counters are then lowered by hand
		// because deleteColumn and deleteRow do not touch them. For a 3x3 matrix, minorDet(0, 1)
		// keeps rows 1 and 2 and columns 0 and 2.
		Matrix mat = clone();
		mat.deleteColumn(col);
		mat.deleteRow(row);
		mat.setDimensionRows(rows-1);
		mat.setDimensionColumns(cols-1);
		return mat;
	}

	public void deleteColumn(int col)
	{
		for(ArrayList<Expression> row : matrix)
		{
			// Removes index col from every row list; rows and cols stay as they were.
			row.remove(col);
		}
	}

	public void deleteRow(int row)
	{
		matrix.remove(row);
	}

	public Determinant determinant()
	{
		// Only a square matrix gets a determinant; otherwise null. The Determinant is given the
		// internal row list itself.
		if (rows != cols) return null;
		return new Determinant(matrix);
	}

	public ArrayList<Expression> getColumn(int index)
	{
		// The returned list is new, but its elements are the matrix's own Expression objects
		// rather than copies; getRow below behaves the same way.
		ArrayList<Expression> column = new ArrayList<Expression>();
		for(ArrayList<Expression> row : matrix)
		{
			Expression exCol = row.get(index);
			column.add(exCol);
		}
		return column;
	}
	
	public ArrayList<Expression> getRow(int index)
	{
		ArrayList<Expression> row = new ArrayList<Expression>();
		row.addAll(matrix.get(index));
		return row;
	}
	
	public Matrix getColumnAsMatrix(int index)
	{
		ArrayList<ArrayList<Expression>> aExpressions = new ArrayList<ArrayList<Expression>>();
		ArrayList<Expression> column = getColumn(index);
		aExpressions.add(column);
		// The single row holding the column is transposed, so a 3-row matrix yields a 3x1 column
		// matrix.
		Matrix matrix = new Matrix(aExpressions).transpose();
		return matrix;
	}
	
	public Matrix getRowAsMatrix(int index)
	{
		ArrayList<ArrayList<Expression>> aExpressions = new ArrayList<ArrayList<Expression>>();
		ArrayList<Expression> row = getRow(index);
		aExpressions.add(row);
		Matrix matrix = new Matrix(aExpressions);
		return matrix;
	}
	
	public ArrayList<Expression> getCopyOfColumn(int index)
	{
		ArrayList<Expression> newColumn = new ArrayList<Expression>();
		for(ArrayList<Expression> row : matrix)
		{
			Expression exp = row.get(index);
			Expression clone = exp.clone();
			newColumn.add(clone);
		}
		return newColumn;
	}
	
	public ArrayList<Expression> getCopyOfRow(int index)
	{
		ArrayList<Expression> newRow = new ArrayList<Expression>();
		ArrayList<Expression> row = matrix.get(index);
		for(Expression exp : row)
		{
			Expression clone = exp.clone();
			newRow.add(clone);
		}
		return newRow;
	}

	/**
	 * Build a transposed matrix from this matrix
	 */
	public Matrix transpose()
	{
		ArrayList<ArrayList<Expression>> exTranspose = new ArrayList<ArrayList<Expression>>();
		// Column k becomes row k, so an r x c matrix yields a c x r one; the new Matrix clones the
		// elements it is given.
		for(int k = 0; k < cols; k++)
		{
			ArrayList<Expression> column = getColumn(k);
			exTranspose.add(column);
		}
		Matrix transpose = new Matrix(exTranspose);
		return transpose;
	}

	/**
	 * Get an inverse matrix
	 */
	public Matrix inverse() throws AnalyticCalcException
	{
		if (rows != cols) return null;
		
		AnalyticCalc calc = new AnalyticCalc();

		Determinant det = determinant();
		Expression expDetA = det.calcAsExpression();
		// The zero check applies only when the determinant evaluates to a number; a symbolic
		// determinant skips it and is used as the divisor as it stands.
		if( expDetA.hasNumericalValue() )
		{
			Double value = expDetA.getNumericalValue();
			if( value == 0 )
				throw new AnalyticCalcException("Cannot get inverse matrix. Determinant is zero."); 
		}
		ArrayList<ArrayList<Expression>> inverse = new ArrayList<ArrayList<Expression>>();

		for (int i = 0; i < rows; i++)
		{
			ArrayList<Expression> matRow = new ArrayList<Expression>();
			inverse.add(matRow);
			for (int j = 0; j < rows; j++)
			{
				// Cofactor sign (-1)^(i+j): positive when i+j is even.
				Integer c = ((i+j)%2)== 0 ? 1 : -1;
				// Indices are swapped (row j, column i) so entry (i,j) holds cofactor C(j,i),
				// which builds the adjugate divided by the determinant. For [[a,b],[c,d]], entry
				// (0,1) has sign -1 and the minor without row 1 and column 0 is [[b]], giving
				// -b/det.
				Matrix minor = minorDet(j, i);
				Expression Mij = minor.determinant().calcAsExpression();
				// The sign is applied by multiplying with an Expression parsed from "1" or "-1".
				Expression one = new Expression(c.toString());
				Expression multi = Mij.multiply(one);
				matRow.add(multi.divide(expDetA));
			}
		}

		Matrix invMat = new Matrix(inverse);
		invMat.beautify();
		return invMat;
	}

	/**
	 * multiply a matrix by an Expression 
	 */
	public Matrix multiply(Expression expMulti) throws AnalyticCalcException
	{
		ArrayList<ArrayList<Expression>> newMatrix = new ArrayList<ArrayList<Expression>>();
		
		for (int r = 0; r < rows; r++)
		{
			ArrayList<Expression> thisRow = getRow(r);
			ArrayList<Expression> newRow = new ArrayList<Expression>();
			newMatrix.add(newRow);
			for (int c = 0; c < cols; c++)
			{
				Expression e1 = thisRow.get(c);
				newRow.add(e1.multiply(expMulti));
			}
		}
		Matrix matrix = new Matrix(newMatrix);
		matrix.beautify();
		return matrix;
	}

	/**
	 * add this matrix to another matrix
	 */
	public Matrix add(Matrix M) throws AnalyticCalcException
	{
		// Returns null unless both row and column counts match; subtract below uses the same rule.
		if(rows!=M.rows || cols!=M.cols) return null;
		ArrayList<ArrayList<Expression>> newMatrix = new ArrayList<ArrayList<Expression>>();
		
		for (int r = 0; r < rows; r++)
		{
			ArrayList<Expression> thisRow = getRow(r);
			ArrayList<Expression> thatRow = M.getRow(r);
			
			ArrayList<Expression> newRow = new ArrayList<Expression>();
			newMatrix.add(newRow);
			for (int c = 0; c < cols; c++)
			{
				Expression e1 = thisRow.get(c);
				Expression e2 = thatRow.get(c);
				newRow.add(e1.add(e2));
			}
		}
		Matrix matrix = new Matrix(newMatrix);
		matrix.beautify();
		return matrix;
	}

	/**
	 * subtract another matrix from this matrix
	 */
	public Matrix subtract(Matrix M) throws AnalyticCalcException
	{
		if(rows!=M.rows || cols!=M.cols) return null;
		ArrayList<ArrayList<Expression>> newMatrix = new ArrayList<ArrayList<Expression>>();
		
		for (int r = 0; r < rows; r++)
		{
			ArrayList<Expression> thisRow = getRow(r);
			ArrayList<Expression> thatRow = M.getRow(r);
			
			ArrayList<Expression> newRow = new ArrayList<Expression>();
			newMatrix.add(newRow);
			for (int c = 0; c < cols; c++)
			{
				Expression e1 = thisRow.get(c);
				Expression e2 = thatRow.get(c);
				newRow.add(e1.subtract(e2));
			}
		}
		Matrix matrix = new Matrix(newMatrix);
		matrix.beautify();
		return matrix;
	}

	/**
	 * multiply this matrix by another matrix
	 */
	public Matrix multiply(Matrix M) throws AnalyticCalcException
	{
		// The product needs this matrix's column count to equal M's row count; the result has this
		// matrix's rows and M's columns, and null is returned otherwise.
		if(cols!=M.rows) return null;
		ArrayList<ArrayList<Expression>> newMatrix = new ArrayList<ArrayList<Expression>>();
		
		for (int r = 0; r < rows; r++)
		{
			ArrayList<Expression> row = getRow(r);
			ArrayList<Expression> newRow = new ArrayList<Expression>();
			newMatrix.add(newRow);
			
			for (int c = 0; c < M.cols; c++)
			{
				ArrayList<Expression> col = M.getColumn(c);
				Expression sumRC = new Expression();
				for( int n=0; n < cols; n++)
				{
					Expression e1 = row.get(n);
					Expression e2 = col.get(n);
					Expression multi = e1.multiply(e2);
					// The first product seeds the sum, so the empty Expression set on sumRC is
					// kept only when cols is 0. For row [1, b] and column [1, 3] this yields 1*1 +
					// b*3.
					if( n == 0 )
						sumRC = multi;
					else
						sumRC = sumRC.add(multi);
				}
				newRow.add(sumRC);
			}
		}
		
		Matrix matrix = new Matrix(newMatrix);
		matrix.beautify();
		return matrix;
	}

	/**
	 * Beautify all expressions in the matrix
	 */
	public void beautify() throws AnalyticCalcException
	{
		for (ArrayList<Expression> row : matrix)
		{
			for(Expression exp: row)
			{
				// postBeautify rewrites each Expression in place; the arithmetic methods call this
				// only on their result matrix, whose elements were cloned by its constructor.
				exp.postBeautify(true);
			}
				
		}
	}

	public String dump()
	{
		StringBuffer result = new StringBuffer();
		// Loops run on the counters, not the list sizes. Each row begins on a new line and each
		// element follows two spaces, so [[1,b],[2,3]] prints as two lines "  1  b" and "  2  3"
		// after a leading line break.
		for(int i  = 0; i < rows; i++)
		{
			ArrayList<Expression> row = matrix.get(i);
			result.append("\n");
			for(int j=0; j< cols; j++)
			{
				Expression elem = row.get(j);
				result.append("  ");
				result.append(elem.toString());
			}
		}
		return result.toString();
	}

	public ArrayList<String> getColumnAsStrings(int col)
	{
		ArrayList<String> result = new ArrayList<String>();
		// Row count comes from the counter; col must be a valid index in every row.
		for(int i  = 0; i < rows; i++)
		{
			ArrayList<Expression> row = matrix.get(i);
			Expression elem = row.get(col);
			String value = elem.toString();
			result.add(value);
		}
		return result;
	}
	
	@Override
	public String toString()
	{
		return dump();
	}

	public static Matrix constructMatrix(String[][] data) throws AnalyticCalcException
	{
		AnalyticCalc calc = new AnalyticCalc();
		ArrayList<ArrayList<Expression>> detArray = new ArrayList<ArrayList<Expression>>();
		
		for( String[] rowData: data)
		{
			ArrayList<Expression> row = new ArrayList<Expression>();
			detArray.add(row);
			for( String s : rowData)
			{
				// Each string is parsed by AnalyticCalc into an Expression; the Matrix constructor
				// then clones them and takes cols from the last row.
				Expression exp = calc.generateExpression(s);
				row.add(exp);
			}
		}

		Matrix matrix = new Matrix(detArray);

		return matrix;
	}
	
	public static Matrix constructMatrix(ArrayList<ArrayList<String>> data) throws AnalyticCalcException
	{
		AnalyticCalc calc = new AnalyticCalc();
		ArrayList<ArrayList<Expression>> detArray = new ArrayList<ArrayList<Expression>>();
		
		for( ArrayList<String> aStr: data)
		{
			ArrayList<Expression> row = new ArrayList<Expression>();
			detArray.add(row);
			for( String s : aStr)
			{
				// Same parsing as the array form, applied to nested lists of strings.
				Expression exp = calc.generateExpression(s);
				row.add(exp);
			}
		}

		Matrix matrix = new Matrix(detArray);

		return matrix;
	}
	
	/**
	 * Demonstration run printing a 4x4 identity, determinants, inverses followed by the product
	 * Ainv * A, a transpose, a sum, a difference and products by a matrix, a number and an
	 * expression. matrix1 holds the symbol b, so its results stay symbolic.
	 */
	public static void main(String[] args) throws AnalyticCalcException
	{
		AnalyticCalc calc = new AnalyticCalc();
		String[][] data = {
				{"1", "b"},
				{"2", "3"}
				};

		String[][] data2 = {
				{"1", "2"},
				{"3", "4"}
				};

		String[][] data3 = {
				{"5", "2", "3"},
				{"3", "-1", "1"},
				{"6", "3", "-4"}
				};

		Matrix matrix1 = constructMatrix(data);
		Matrix matrix2 = constructMatrix(data2);
		Matrix matrix3 = constructMatrix(data3);
		
		Matrix unary = new Matrix();
		unary.makeUnary(4, 4);
		
		System.out.println();
		System.out.println(unary.dump());
		
		Determinant det = matrix3.determinant();
		String res = det.calcAsString();
		System.out.println();
		System.out.println(res);
			
		String image = "";
		Matrix inverse = matrix3.inverse();
		if( inverse != null )	image = inverse.dump();
		System.out.println();
		System.out.println(image);
		
		Determinant det1 = matrix2.determinant();
		String res1 = det1.calcAsString();
		System.out.println();
		System.out.println(res1);
		
		String image1 = matrix1.dump();
		System.out.println();
		System.out.println(image1);
		System.out.println("/////// inverse ///////");
		System.out.println(matrix1.dump());
		Matrix inverse1 = matrix1.inverse();
		if( inverse1 != null )	image1 = inverse1.dump();
		System.out.println();
		System.out.println(image1);
		System.out.println("/////// Ainv * A = E ///////");
		System.out.println(inverse1.dump());
		System.out.println();
		System.out.println(matrix1.dump());
		Matrix multi = inverse1.multiply(matrix1);
		System.out.println();
		System.out.println(multi.dump());
		
		System.out.println("/////// inverse ///////");
		System.out.println(matrix2.dump());
		inverse1 = matrix2.inverse();
		if( inverse1 != null )	image1 = inverse1.dump();
		System.out.println();
		System.out.println(image1);
		System.out.println("/////// Ainv * A = E ///////");
		System.out.println(inverse1.dump());
		System.out.println();
		System.out.println(matrix2.dump());
		multi = inverse1.multiply(matrix2);
		System.out.println();
		System.out.println(multi.dump());
		
		System.out.println("/////// transpose ///////");
		Matrix transpose = matrix1.transpose();
		image1 = transpose.dump();
		System.out.println();
		System.out.println(image1);
		

		System.out.println("/////// SUBTRACT ///////");
		System.out.println(matrix1.dump());
		System.out.println();
		System.out.println(matrix2.dump());
		multi = matrix1.subtract(matrix2);
		System.out.println();
		System.out.println(multi.dump());
		
		System.out.println("/////// ADD ///////");
		System.out.println(matrix1.dump());
		System.out.println();
		System.out.println(matrix2.dump());
		multi = matrix1.add(matrix2);
		System.out.println();
		System.out.println(multi.dump());

		System.out.println("/////// MULTIPLY ///////");
		System.out.println(matrix1.dump());
		System.out.println();
		System.out.println(matrix2.dump());
		multi = matrix1.multiply(matrix2);
		System.out.println();
		System.out.println(multi.dump());

		Expression number = calc.generateExpression("2");
		System.out.println("/////// MULTIPLY BY NUMBER ///////");
		System.out.println(matrix1.dump());
		System.out.println(number.toString());
		multi = matrix1.multiply(number);
		System.out.println();
		System.out.println(multi.dump());

		Expression exp = calc.generateExpression("(a + b)");
		System.out.println("/////// MULTIPLY BY EXPRESSION ///////");
		System.out.println(matrix1.dump());
		System.out.println(exp.toString());
		multi = matrix1.multiply(exp);
		System.out.println();
		System.out.println(multi.dump());
	}
}
