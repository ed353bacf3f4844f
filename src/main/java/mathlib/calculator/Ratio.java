/*
 * Holds a pair of Double values; toString prints them as "(nominator, denominator)" and needs both
 * non-null.
 */
package mathlib.calculator;

public class Ratio
{
    public Double nominator = null;
    public Double denominator = null;
    
    public Ratio(Double nom, Double denom)
    {
        this.nominator = nom;
        this.denominator = denom;
    }

    @Override
    public String toString() 
    {
        return new StringBuilder().append("(").append(nominator.toString()).append(", ").append(denominator.toString()).append(")").toString();
    }
}
