package mathlib.algebra;

import mathlib.javaccTree.Expression;

/**
 * Solves A*X=B for a square A and a column B as the inverse of A times B.
 */
public class SystemEquations
{
    // coeficient matrix A
    private Matrix A;
    
    // Balance vector B
    private Matrix B;
    
    // Result vector x
    private Matrix X;
    
    public SystemEquations(Matrix a, Matrix b)
    {
        A = new Matrix(a);
        B = new Matrix(b);
    }
    
    // Solve the System Ax=B, where A is a sqare matrix and B is a column vector
    // consider that the soluton exist if det A is not zero!!!
    public Matrix solve() throws AnalyticCalcException
    {
        Determinant detA = A.determinant();
        // A null determinant is treated as unsolvable.
        if (detA == null)
        {
            throw new AnalyticCalcException("Cannot be solved!");
        }
        
        Expression exp = detA.calcAsExpression();

        // Only a numeric determinant can be tested for zero. A symbolic one, as with a and b in
        // main, goes straight to the inverse.
        if (exp.hasNumericalValue())
        {
            Double value = exp.getNumericalValue();
            if (value.doubleValue() == 0.0)
            {
                throw new AnalyticCalcException("Cannot be solved!");
            }
        }
        
        Matrix invA = A.inverse();
        X = invA.multiply(B);
        
        return X;
    }
    
    public static void main(String[] args) throws AnalyticCalcException
    {
        String[][] coeficients = {{"5*a", "2", "3"}, {"2", "-1", "1"}, {"6*b", "3", "-4"}};
        String[][] constants = {{"28"}, {"5"}, {"5"}};
        Matrix A = Matrix.constructMatrix(coeficients);
        Matrix B = Matrix.constructMatrix(constants);
        
        SystemEquations systemEquations = new SystemEquations(A, B);
        
        Matrix X = systemEquations.solve();
        X.beautify();
        
        System.out.println(X.dump());
    }
}
