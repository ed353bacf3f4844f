/*
 * Solves a*x^3 + b*x^2 + c*x + d = 0 by writing each intermediate formula as text with
 * single-letter names, passing it with a map from those names to earlier strings to
 * AnalyticCalc.generateStringExpressionWithEmbeddedStrings, and parsing the final strings with
 * generateExpression. The coefficients are held as strings, either copied from a list or taken
 * from the toString of Expressions. solve or solveCardano must run before X1, X2 and X3 hold
 * roots; until then they are the Expressions made by the no-argument constructor. The getSolution
 * methods render a root as a number when it has a numeric value, and otherwise through
 * evaluateToNodes.
 */
package mathlib.algebra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;

/**
 * Класс реализует решение уравнения 3-й степени
 * <br> a*x^3+b*x^2+c*x+d=0
 */
public class CubicEquation {
	/**
	 * Coefficients in the order a, b, c, d as expression text. Both solvers return false unless
	 * there are exactly four.
	 */
	private ArrayList<String> parameters = new ArrayList<String>();
	private Expression X1 = new Expression();
	private Expression X2 = new Expression();
	private Expression X3 = new Expression();
	/**
	 * Used by solutionToString and the one-argument dump. solve, solveCardano and the two-argument
	 * dump each create their own local AnalyticCalc instead.
	 */
	private AnalyticCalc calc = new AnalyticCalc();
	
	/**
	 * Конструктор класса
	 */
	public CubicEquation() {
	}
	
	/**
	 * Конструктор класса
	 * @param parameters - коэффициенты уравнения a*x^3+b*x^2+c*x+d=0
	 */
	public CubicEquation(ArrayList<String> parameters) {
		// Copies the strings, so later changes to the caller's list do not reach this object.
		this.parameters.clear();
		this.parameters.addAll(parameters);
	}
	
	/**
	 * Установка параметров кубического уравнения
	 * @param parameters - коэффициенты кубического уравнения
	 */
	public void setParameters(ArrayList<Expression> parameters) {
		this.parameters.clear();
		for (Expression expression : parameters) {
			this.parameters.add(expression.toString());
		}
	}
	
	/**
	 * Решение уравнения через дискриминант
	 * @return true - успешное завершение, false - неудачное 
	 */
	public boolean solve() throws AnalyticCalcException {
		AnalyticCalc calc = new AnalyticCalc();
		if (parameters.size() !=4) return false;
		String a = parameters.get(0);
		String b = parameters.get(1);
		String c = parameters.get(2);
		String d = parameters.get(3);
		/*
		 * Получим D = 18abcd - 4b^3 * d + b^2 * c^2 - 4ac^3 - 27 a^2d^2
		 * E = b^2 - 3ac
		 * F = 2b^3 - 9abc + 27a^2d
		 */
		Map<String, String> stringParams = new HashMap<String, String> ();
		stringParams.put("a", a); stringParams.put("b", b); 
	  stringParams.put("c", c); stringParams.put("d", d);
	  // Order matters here. D is expanded from a..d before it is stored under "D". E and F are
	  // briefly stored as their raw templates and then overwritten with their expanded text, which
	  // C1 and C2 then embed.
	  String D = "18*a*b*c*d -4*b^3*d + b^2*c^2 - 4*a*c^3 - 27*a^2*d^2";
	  D = calc.generateStringExpressionWithEmbeddedStrings(D, stringParams);
	  stringParams.put("D", D);
	  String E = "b^2 - 3*a*c";
	  stringParams.put("E", E);
	  E = calc.generateStringExpressionWithEmbeddedStrings(E, stringParams);
	  stringParams.put("E", E);
	  String F = "2*b^3 - 9*a*b*c + 27*a^2*d";
	  stringParams.put("F", F);
	  F = calc.generateStringExpressionWithEmbeddedStrings(F, stringParams);
	  stringParams.put("F", F);
	  /*
	   * Получим C1 = ( (F + ( F^2 - 4*E^3  )^0.5) / 2 )^(1/3)  ,
	   * C2 = ( (F - ( F^2 - 4*E^3  )^0.5) / 2 )^(1/3) 
	   */
	  String C1 = "( (F + ( F^2 - 4*E^3  )^0.5) / 2 )^(1/3)";
	  C1 = calc.generateStringExpressionWithEmbeddedStrings(C1, stringParams);
	  String C2 = "( (F - ( F^2 - 4*E^3  )^0.5) / 2 )^(1/3)";
	  C2 = calc.generateStringExpressionWithEmbeddedStrings(C2, stringParams);
	  Expression eC1 = calc.generateExpression(C1);
	  Expression eC2 = calc.generateExpression(C2);
	  Expression eD = calc.generateExpression(D);
	  Double dD = null;
	  // Roots are built only when the discriminant reduces to a number. Otherwise solve returns
	  // false and X1..X3 keep their previous values.
	  if (eD.hasNumericalValue()) {
		  String C = C1;
		  dD = eD.getNumericalValue();
		  // This condition holds for zero and also for NaN. With D = 0 one of C1 and C2 can be
		  // zero, and E/C would then divide by zero, so the nonzero one is taken; otherwise C
		  // stays C1.
		  if (!(dD > 0 || dD < 0)) {
		  	  Double dC1 = eC1.getNumericalValue();
		  	  Double dC2 = eC2.getNumericalValue();
		  	  if (dC1 == 0.0) {
		  	  	C = C2;
		  	  }
		  	  else if (dC2 == 0.0) {
		  		C = C1;
		  	  }
		  }
	   	  /* Получим x1 = -1/(3*a) * (b + C + E/C)
	   	   * 
	   	   */
	   	  String sX1 = "-1/(3*a) * (b + C + E/C)";
	   	  stringParams.put("C", C);
	   	  sX1 = calc.generateStringExpressionWithEmbeddedStrings(sX1, stringParams);
	   	  X1 = calc.generateExpression(sX1);
	   	  // z is C times the cube root of unity -1/2 + (√3/2)i. X2 and X3 reuse the X1 formula
	   	  // with C replaced by z and then by the conjugate rotation, giving the other two roots.
	   	  String z = "(-0.5 + 0.5*3^0.5*i)*C";
	   	  z = calc.generateStringExpressionWithEmbeddedStrings(z, stringParams);
	      stringParams.put("z", z);
	      String sX2 = "-1/(3*a) * (b + z + E/z)";
	   	  sX2 = calc.generateStringExpressionWithEmbeddedStrings(sX2, stringParams);
	   	  X2 = calc.generateExpression(sX2);
	   	  z = "(-0.5 - 0.5*3^0.5*i)*C";
	   	  z = calc.generateStringExpressionWithEmbeddedStrings(z, stringParams);
	      stringParams.put("z", z);
	   	  String sX3 = "-1/(3*a) * (b + z + E/z)";
	   	  sX3 = calc.generateStringExpressionWithEmbeddedStrings(sX3, stringParams);
	   	  X3 = calc.generateExpression(sX3);
		  return true;
		  
	  }

		return false;
	}

	
	/**
	 * Решение уравнения по формуле Кардано
	 * @return true - успешное завершение, false - неудачное 
	 */
	public boolean solveCardano() throws AnalyticCalcException {

		AnalyticCalc calc = new AnalyticCalc();
		if (parameters.size() !=4) return false;
		String a = parameters.get(0);
		String b = parameters.get(1);
		String c = parameters.get(2);
		String d = parameters.get(3);
		/*
		 * Получим Q = (3*a*c - b^2)/(9*a^2) и R = (9*a*b*c - 27*a^2*d - 2*b^3)/(54*a^3)
		 */
		Map<String, String> stringParams = new HashMap<String, String> ();
		stringParams.put("a", a); stringParams.put("b", b); 
	    stringParams.put("c", c); stringParams.put("d", d);
	    // Each term is reduced with solutionToString before it is stored, so later templates embed
	    // a number or an evaluated form rather than the full expansion of a..d.
	    String Q = "(3*a*c - b^2)/(9*a^2)";
	    Q = calc.generateStringExpressionWithEmbeddedStrings(Q, stringParams);
	    Expression exp = calc.generateExpression(Q);
	    Q = solutionToString(exp);
	   
	    stringParams.put("Q", Q);
	    dump(Q);
	    String R = "(9*a*b*c - 27*a^2*d - 2*b^3)/(54*a^3)";
	    R = calc.generateStringExpressionWithEmbeddedStrings(R, stringParams);
	    exp = calc.generateExpression(R);
	    R = solutionToString(exp);
	    stringParams.put("R", R);
	    dump(R);
	    /*
	     * Вычислим D = Q^3 + R^2
		 */
	    String D = "Q^3 + R^2";
	    // Example with a=1, b=-6, c=11, d=-6: Q = (33 - 36)/9 = -1/3 and R = (-594 + 162 + 432)/54
	    // = 0. So D = -1/27, and the square roots inside S and T are imaginary even though all
	    // three roots are real.
	    D = calc.generateStringExpressionWithEmbeddedStrings(D, stringParams);
	    Expression testD = calc.generateExpression(D);
	    solutionToString(testD);
	    
	    /*
	     * Вычислим S = ( R + (Q^3 + R^2)^(1/2) )^(1/3)
	     */
	    String S = "(R + (Q^3 + R^2)^(1/2) )^(1/3)";
	    S = calc.generateStringExpressionWithEmbeddedStrings(S, stringParams);
	    exp = calc.generateExpression(S);
	    S = solutionToString(exp);
	    stringParams.put("S", S);
	    dump(S);
	    /*
	     * Вычислим T = (R - (Q^3 + R^2)^(1/2) )^(1/3)
	     */
	    String T = "(R - (Q^3 + R^2)^(1/2) )^(1/3)";	
	    T = calc.generateStringExpressionWithEmbeddedStrings(T, stringParams);
	    exp = calc.generateExpression(T);
	    T = solutionToString(exp);
	    stringParams.put("T", T);
	    dump(T);
	    /*
	     * Собственно и решение:
	     */
	    
	    String x1 = "S + T - b/(3*a)";
	    x1 =  calc.generateStringExpressionWithEmbeddedStrings(x1, stringParams);
	    String x2 = "-(S + T)/2 - b/(3*a) + i*3^(1/2)/2*(S - T)";
	    x2 =  calc.generateStringExpressionWithEmbeddedStrings(x2, stringParams);
	    String x3 = "-(S + T)/2 - b/(3*a) - i*3^(1/2)/2*(S - T)";
	    x3 =  calc.generateStringExpressionWithEmbeddedStrings(x3, stringParams);
	    X1 = calc.generateExpression(x1);
	    X2 = calc.generateExpression(x2);
	    X3 = calc.generateExpression(x3);
	    
		return true;
	}
	
	/**
	 * When the parsed expression has no numeric value, nothing is printed.
	 */
	private void dump(String text, String exp) throws AnalyticCalcException {
		/*
		 * Выводит числовое значение выражения с подписью
		 */
		AnalyticCalc calc = new AnalyticCalc();
	    Expression eD = calc.generateExpression(exp);
	    if (eD.hasNumericalValue()) {
	        Double x1 = eD.getNumericalValue();	
	        System.out.println();
	        System.out.println(text + x1.toString());
	    }
	}
	
	/**
	 * Parses exp with the field calc and returns its text through solutionToString. solveCardano
	 * calls this on Q, R, S and T and discards the returned text.
	 */
	private String dump(String exp) throws AnalyticCalcException {
		   return solutionToString(calc.generateExpression(exp));
	}
	
	/**
	 * Returns the Double text when the expression has a numeric value, and otherwise the text of
	 * evaluateToNodes applied to its string form. It returns null when the value is null or when
	 * evaluation throws; in that case the exception is printed rather than passed on.
	 */
	private String solutionToString(Expression eX) {
		if (eX.hasNumericalValue()) {
	   		Double x1 = eX.getNumericalValue();	
	   		if (x1 != null) {
	   			return x1.toString();
	   		}
	   		else return null;
	   	}
	   	else  {
	   		Expression e = null;
			try {
				e = calc.evaluateToNodes(eX.toString());
			} catch (AnalyticCalcException e1) {
				e1.printStackTrace();
			}
	   		if (e != null) {
	   			return e.toString();
	   		}
	   		else return null;
	   	}
	}
	
	/**
	 * Возврат строки с корнями уравнения
	 */
	@Override
	public String toString() {
	  // Roots print in the form generateExpression produced; getSolution1..3 give the reduced text
	  // instead.
	  String s1 = "x1 = " + X1.toString() + "\n"; 
	  String s2 = "x2 = " + X2.toString() + "\n"; 
	  String s3 = "x3 = " + X3.toString() + "\n"; 
	  return s1 + s2 + s3;
	}
	   
	public Expression getX1() {
		return X1;
	}
   
	public Expression getX2() {
		return X2;
	}
   
	public Expression getX3() {
		return X3;
	}

	public String getSolution1() {
		Expression eX = this.getX1();
		return this.solutionToString(eX);
	}
	
	public String getSolution2() {
		Expression eX = this.getX2();
		return this.solutionToString(eX);
	}

	public String getSolution3() {
		Expression eX = this.getX3();
		return this.solutionToString(eX);
	}
	
    public static void main(String args[]) throws AnalyticCalcException {
 	   AnalyticCalc calc = new AnalyticCalc();
 	   /* 
 	    * Решение кубического уравнения x^3 - 2x^2 + 3x - 6= 0
 	    */
 	   ArrayList<String> parameters = new ArrayList<String>();
 	   parameters.add("1");
 	   parameters.add("-2");
 	   parameters.add("3");
  	   parameters.add("-6");

  	   // The coefficients of x^3 - 6x^2 + 11x - 6 = (x - 1)(x - 2)(x - 3), so the three printed
  	   // solutions can be compared with 1, 2 and 3.
  	   parameters = new ArrayList<String>();
 	   parameters.add("1");
  	   parameters.add("-6");
  	   parameters.add("11");
 	   parameters.add("-6");
  	   CubicEquation equation = new CubicEquation(parameters);
  	   equation.solveCardano();
  	   System.out.println();
  	   System.out.println(equation.getSolution1());
  	   System.out.println();
  	   System.out.println(equation.getSolution2());
  	   System.out.println();
  	   System.out.println(equation.getSolution3());
  	   // x^3 - 2x^2 + 3x - 6 = (x - 2)(x^2 + 3) has roots 2 and ±i√3. The value substituted here
  	   // is about 1.732 times i, close to i√3, so the polynomial's value there is near zero.
  	   String sTest = "3.4641016151377553/2*i";
  	   String x = sTest;
  	   String equ = "x^3 - 2*x^2 + 3*x - 6";
  	   Map<String, String> stringParams = new HashMap<String, String> ();
  	   stringParams.put("x", x); 
  	   String sol =   calc.generateStringExpressionWithEmbeddedStrings(equ, stringParams);
  	   Expression e = calc.evaluateToNodes(sol);
  	   System.out.println();
  	   System.out.println(e.toString());
  	   
  	   
  	   // For x^3 - x^2 + x - 10: Q = 2/9 and R = (-9 + 270 + 2)/54 = 263/54. So Q^3 + R^2 > 0,
  	   // giving one real root, between 2 and 2.5, and two complex conjugate roots.
  	   parameters = new ArrayList<String>();
 	   parameters.add("1");
 	   parameters.add("-1");
 	   parameters.add("1");
  	   parameters.add("-10");
  	   CubicEquation equation1 = new CubicEquation(parameters);
  	   equation1.solveCardano();
  	   System.out.println();
  	   System.out.println(equation1.getSolution1());
  	   System.out.println();
  	   System.out.println(equation1.getSolution2());
  	   System.out.println();
  	   System.out.println(equation1.getSolution3());
  	   
  	   
    }
    

}
