/*
 * Keeps named user definitions, each either a parsed expression or a matrix of expressions, in a
 * map sorted by name, and writes them to or reads them from a text stream with one value per line.
 * The outer object owns one calculator that every inner Definition uses to re-parse expressions
 * when reading, so a Definition has to be created through a Definitions object. The stream layout
 * is a count line, then for each entry its name, its type image and its data, and save and open
 * follow this same layout.
 */
package mathlib.calculator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mathlib.algebra.AnalyticCalcException;
import mathlib.algebra.Matrix;
import mathlib.javaccTree.Expression;

public class Definitions
{
    // Definition type
    public static class DefinitionType 
    {
        DefinitionType(String image)
        {
            this.image = image;
        }

        String image = "";

        @Override
        public String toString()
        {
            return image;
        }

        /**
         * These three shared instances are the only ones made here; equals is not overridden, so
         * comparisons against them are by identity, and open maps the stored image text back to
         * these constants.
         */
        public static final DefinitionType UNDEFINED = new DefinitionType("UNDEFINED");
        public static final DefinitionType EXPRESSION = new DefinitionType("EXPRESSION");
        public static final DefinitionType MATRIX = new DefinitionType("MATRIX");
    }

    // Definition
    public class Definition 
    {
        /**
         * A fresh Definition is UNDEFINED with no expression and an empty matrix object.
         */
        private DefinitionType type = DefinitionType.UNDEFINED;
        private Expression expression = null;
        private Matrix matrix = new Matrix();

        public DefinitionType getType() 
        {
            return type;
        }

        public void setType(DefinitionType type) 
        {
            this.type = type;
        }

        public Expression getExpression() 
        {
            return expression;
        }

        public void setExpression(Expression expression) 
        {
            this.expression = expression;
        }

        public Matrix getMatrix() 
        {
            return matrix;
        }

        public void setMatrix(Matrix matrix) 
        {
            this.matrix = matrix;
        }

        /**
         * Writes the name, the type image and then the payload; the outer save writes the entry
         * count first, and the outer open reads the name itself before handing the stream to this
         * Definition's open, which starts at the type line.
         */
        public void save(PrintWriter outputStream, String name)
        {
            
            outputStream.println(name);

            // Save type
            outputStream.println(type.toString());

            // Any type other than EXPRESSION, UNDEFINED included, is written as a matrix: rows,
            // columns, then each element on its own line in row-major order, so a 2x3 matrix gives
            // 2, 3 and six element lines.
            if (!type.equals(DefinitionType.EXPRESSION))
            {
                // Save as string

                // Save rows
                outputStream.println(matrix.rows());

                // Save columns
                outputStream.println(matrix.columns());

                // Create strings
                ArrayList<ArrayList<String>> strings = matrix.getAsStrings();

                // Save in order
                for (ArrayList<String> row : strings)
                {
                    for (String element : row)
                    {
                        outputStream.println(element);
                    }
                }

                // Returning here keeps the expression line from following the matrix data.
                return;
            }

            // For the EXPRESSION type the expression must be set; open rebuilds it by parsing this
            // single line with the calculator.
            String expressionString = expression.toString();

            outputStream.println(expressionString);

        }

        /**
         * Reads from the type line onward; a type line other than EXPRESSION or MATRIX consumes
         * nothing more and leaves this Definition unchanged. Parse failures surface as
         * AnalyticCalcException.
         */
        public void open(BufferedReader inputStream) throws IOException, AnalyticCalcException
        {
            // Type
            String line = "";
            line = inputStream.readLine();

            if (line.equals("EXPRESSION"))
            {
                type = DefinitionType.EXPRESSION;

                String expressionString = inputStream.readLine();

                // Recreate expression
                expression = calc.generateExpression(expressionString);
            }
            else if (line.equals("MATRIX"))
            {
                type = DefinitionType.MATRIX;

                // Rows
                line = inputStream.readLine();
                    
                // Integer.parseInt throws NumberFormatException on a non-numeric or missing line.
                int rows = Integer.parseInt(line);

                // Columns
                line = inputStream.readLine();
                    
                int cols = Integer.parseInt(line);

                // Read all matrix data
                ArrayList<ArrayList<Expression>> matrixdata = new ArrayList<>();

                // Reads rows*cols lines in the same row-major order that save wrote them.
                for (int k=0; k<rows; k++)
                {
                    ArrayList<Expression> expressions = new ArrayList<>();

                    for (int n=0; n<cols; n++)
                    {
                        // Read expression from file
                        line = inputStream.readLine();
            
                        // Convert to expression
                        expressions.add(calc.generateExpression(line));
                    }

                    matrixdata.add(expressions);
                }

                // The existing matrix is emptied before define loads the rows read above.
                matrix.clear();
                matrix.define(matrixdata);
            }
        }
    }

    // Internal calculator
    AnalyticCalc calc = new AnalyticCalc();

    // Storage for definitions by name
    private Map<String, Definition> definitions = new TreeMap<>();

    // Save user definition
    public void setDefinition(String key, Definition value)
    {
        // A repeated key replaces the earlier definition; the TreeMap keeps keys in String order,
        // which fixes the row numbering used by delete(int) and save.
        this.definitions.put(key, value);
    }

    // Get definition from key
    public Definition getDefinition(String key)
    {
        return this.definitions.get(key);
    }

    /**
     * Returns the map's live key view in sorted order, so removals through it change the stored
     * definitions.
     */
    public Set<String> keySet()
    {
        return this.definitions.keySet();
    }

    // Delete definition
    public void delete(String key)
    {
        this.definitions.remove(key);
    }

    // Delete definition at row
    public void delete(int row)
    {
        // Copying the sorted keys into a list turns a row index into a key: with keys b, a, c the
        // list is a, b, c and row 1 deletes b.
        Set<String> keys = definitions.keySet();
        ArrayList<String> rows = new ArrayList<>();
        rows.addAll(keys);

        // A negative or too large row is ignored without error.
        if (row<0 || row>=rows.size()) return;

        String key = rows.get(row);

        definitions.remove(key);
    }

    /**
     * Entries follow the count line in sorted key order.
     */
    public void save(PrintWriter outputStream)
    {
        Set<String> keys = definitions.keySet();
        ArrayList<String> rows = new ArrayList<>();
        rows.addAll(keys);

        // Save rows
        outputStream.println(rows.size());

        for (String row : rows)
        {
            Definition expression = definitions.get(row);

            expression.save(outputStream, row);
        }
    }

    public void open(BufferedReader inputStream) throws IOException, AnalyticCalcException
    {
        // Existing definitions are discarded before reading, so a read that fails partway leaves
        // only the entries read so far.
        definitions.clear();

        // Rows
        String line = "";
        line = inputStream.readLine();
            
        int numberRows = Integer.parseInt(line);

        for (int k=0; k<numberRows; k++)
        {
            // Read row
            line = inputStream.readLine();

            // Stops early if the stream ends before the stated count is reached.
            if (line==null) break;

            // Expression name
            String key = line;

            Definition definition = new Definition();

            // Read data
            definition.open(inputStream);

            definitions.put(line, definition);
        }
    }

    /**
     * Builds a Definition without storing it; setDefinition stores it under a key.
     */
    public Definition createExpressionDefinition(Expression expression)
    {
        Definition definition = new Definition();
        definition.setType(DefinitionType.EXPRESSION);
        definition.setExpression(expression);
        return definition;
    }

    public void setExpressionDefinition (String key, Expression expression)
    {
        Definition definition = new Definition();
        definition.setType(DefinitionType.EXPRESSION);
        definition.setExpression(expression);
        definitions.put(key, definition);
    }

    // Get Expression definition from key
    public Expression getExpressionDefinition(String key)
    {
        Definition definition = this.definitions.get(key);

        // Returns null both for an unknown key and for a key holding a matrix or undefined entry.
        if (definition != null && definition.type.equals(DefinitionType.EXPRESSION)) 
        {
            return definition.expression;
        }

        return null;
    }

    // Create definition from matrix
    public Definition createMatrixDefinition(Matrix matrix)
    {
        Definition definition = new Definition();
        definition.setType(DefinitionType.MATRIX);
        definition.setMatrix(matrix);

        return definition;
    }

}
