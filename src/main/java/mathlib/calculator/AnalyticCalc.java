package mathlib.calculator;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mathlib.algebra.AnalyticCalcException;
import mathlib.algebra.Derivative;
import mathlib.algebra.Element.ElementType;
import mathlib.algebra.Matrix;
import mathlib.algebra.SystemEquations;
import mathlib.algebra.Term;
import mathlib.algebra.Term.Operation;
import mathlib.algebra.Term.PairNodes;
import mathlib.beautifier.Beautifier;
import mathlib.calculator.Location.LocationType;
import mathlib.javaccTree.ExpTree;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;
import mathlib.polynomialParser.PolynomialParser;
import mathlib.polynomialParser.PolynomialParser.PairNumbers;
import mathlib.polynomialParserAnalytic.PolynomialParserAnalytic;
import mathlib.tree_builder.ParseException;
import mathlib.tree_builder.TokenMgrError;
import mathlib.tree_builder.TreeBuilder;

import ui.GabyUIFrame;
import ui.JOptionPaneColor;

/**
 * Main internal class for providing all the analytic methods used in Gaby.
 */
public class AnalyticCalc {

  /**
   * Parsers are created on first use and re-initialised with ReInit on every later call, so an
   * instance keeps parser state between calls.
   */
  private TreeBuilder builder = null;
  private Beautifier beautifier = null;
  
  private PolynomialParser polyparser = null;
  private PolynomialParserAnalytic polynomialParserAnalytic = null;
  
  /**
   * True means scientific mode, false - fixed point notation
   */
  public static boolean scientificMode = true; 
  
  /**
   * This flag is static, so changing it through setOpenBrackets affects every AnalyticCalc,
   * including nested calls.
   */
  private static boolean openBrackets = true;
  
  
  /**
   * Just for testing.
   * 
   * @param args none.
   */
  public static void main(String[] args) {
    AnalyticCalc calc = new AnalyticCalc();
    calc.doTest();
  }
  
  /**
   * Just for testing.
   */
  public void doTest() {
  }
  
  /**
   * If true means open brackets when send an equation for calculation.
   * 
   * @param setOpenBrackets whether to open brackets.
   */
  public static void setOpenBrackets(boolean setOpenBrackets) {
    AnalyticCalc.openBrackets = setOpenBrackets;
  }
  
  /**
   * @return true means open brackets when send an equation for calculation; otherwise - false.
   */
  public static boolean getOpenBrackets() {
    return AnalyticCalc.openBrackets;
  }
  
  /**
   * The same as <code>evaluateToNodes(String expression, boolean skipConsolidationDenom)</code>, but with the
   * second parameter equals to true.
   * 
   * @param expression the input expression.
   * @return the evaluated expression.
   * @throws AnalyticCalcException an exception is thrown
   */
  public Expression evaluateToNodes(String expression) throws AnalyticCalcException {
    return evaluateToNodes(expression, true);
  }
  
  /**
   * <br/>Evaluate the input expression using the preBeautify and postBeautify.
   * <br/>Postbeautify deals with denominators only when skipConsolidationDenom is false.
   * When consolidateDenominators() method is called denominators are processed anyway.
   * 
   * @param expression input expression. Not null.
   * @param skipConsolidationDenom if true means to skip consolidateDenominators() method, which 
   * is used for beautifications by minimizing the denominator. Usually false is set when using
   * the evaluate function directly in order to be beautified. Otherwise, true is used for internal
   * library operations. 
   * @return resulting evaluated expression
   * @throws AnalyticCalcException if error occurs during recognition of the input expression.
   */
  public Expression evaluateToNodes(String expression, boolean skipConsolidationDenom) 
        throws AnalyticCalcException {
    
    // Every stage goes through text. The output of preBeautify is parsed again by openBrackets and
    // the other way round, so each stage must print text the next grammar accepts.
    String temp = preBeautify(expression, false);  //false always
    // When the static flag is off, the text is only pre-beautified before the final stage.
    if(openBrackets) {
      temp = openBrackets(temp);
      temp = preBeautify(temp, false);  //false always
      temp = openBrackets(temp);
    }
    // skipConsolidationDenom reaches only the final stage and the beautification of nested
    // expressions.
    Expression result = postBeautifyToNodes(temp, skipConsolidationDenom);
    result.beautifyExpressionsInNodes(skipConsolidationDenom);
    return result;
  }

  /**
   * <br/>Evaluates the input expression like <code>evaluateToNodes</code>, but passes
   * skipConsolidationDenom to the pre-beautification steps as well.
   * 
   * @param expression the input expression.
   * @param skipConsolidationDenom If true means skip denominator consolidation.
   * @return the evaluated expression in nodes form.
   * @throws AnalyticCalcException an exception is thrown.
   */
  public Expression evaluateToNodes2(String expression, boolean skipConsolidationDenom) 
        throws AnalyticCalcException {
    // Unlike evaluateToNodes, this passes the caller's flag to both pre-beautification passes as
    // well.
    String temp = preBeautify(expression, skipConsolidationDenom);
    if(openBrackets) {
      temp = openBrackets(temp);
      temp = preBeautify(temp, skipConsolidationDenom);
      temp = openBrackets(temp);
    }
    Expression result = postBeautifyToNodes(temp, skipConsolidationDenom);
    result.beautifyExpressionsInNodes(skipConsolidationDenom);
    return result;
  }

  /**
   * <br/>The same as <code>evaluate(String expression, boolean skipConsolidationDenom)</code>
   * with second parameter equals to true.
   * 
   * @param expression the input expression.
   * @return the evaluated expression.
   * @throws AnalyticCalcException an exception is thrown
   */
  public String evaluate(String expression) throws AnalyticCalcException {
    return evaluate(expression, true);
  }
  
  /**
   * <br/>Evaluate the input expression using the preBeautify and postBeautify.
   * <br/>Postbeautify deals with denominators only when skipConsolidationDenom is false.
   * When consolidateDenominators() method is called denominators are processed anyway.
   * 
   * @param expression input expression. Not null.
   * @param skipConsolidationDenom means whether to skip denominator consolidation.
   * @return resulting evaluated expression
   * @throws AnalyticCalcException if error occurs during the analysis of the input expression.
   */
  public String evaluate(String expression, boolean skipConsolidationDenom) 
    throws AnalyticCalcException {
    
    String result = preBeautify(expression, false);  //false always
    if(openBrackets) {
      result = openBrackets(result);
      result = preBeautify(result, false); //false always
      result = openBrackets(result);
    }
    // Same sequence as evaluateToNodes, but postBeautify also runs finalCalculation before
    // printing.
    result = postBeautify(result, skipConsolidationDenom);
    return result;
  }

  /**
   * Apply function to selected node, term or expression
   * 
   * @param selection selected location. Not null.
   * @param functionName a valid function name. Not null.
   * @throws AnalyticCalcException if error occurs during the mathematical operation.
   */
  public void doFunctionOnSelection(Location selection, String functionName) 
      throws AnalyticCalcException {
    if (selection.getObjectType() == LocationType.NODE
        || selection.getObjectType() == LocationType.FUNCTION) {
      Tnode node = (Tnode) selection.getObject();

      // The node is cloned to become the argument, then cleared and rewritten in place as the
      // function, so x becomes f(x) and the parent term keeps the same node object.
      Tnode arg = node.clone();
      Term term = new Term(arg);
      Expression argExpr = new Expression();
      argExpr.addTerm(term);

      node.clear();
      node.clearArgExpressions();
      node.clearFunctionArguments();
      node.type = ElementType.FUNCTION;
      node.identifier = functionName;
      node.addArgExpression(argExpr);
    } else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression) selection.getObject();
      // The expression object itself is kept and refilled with the single term f(old content), so
      // references to it stay valid.
      Expression argExpr = expression.clone();
      expression.clear();
      Tnode funcNode = new Tnode(ElementType.FUNCTION, functionName);
      funcNode.addArgExpression(argExpr);
      Term argTerm = new Term(funcNode);
      expression.addTerm(argTerm);
    } else if (selection.getObjectType() == LocationType.TERM) {
      Term term = (Term) selection.getObject();
      Term argTerm = term.clone();
      Expression argExpr = new Expression();
      argExpr.addTerm(argTerm);
      
      Operation oper = term.getOperation();
      term.clear();
      // The term is rewritten in place as +f(old term). Its old sign travels into the argument
      // along with the clone.
      term.setOperation(Operation.PLUS);
      Tnode funcNode = new Tnode(ElementType.FUNCTION, functionName);
      funcNode.addArgExpression(argExpr);
      term.addElement(funcNode);
    }
  }

  /**
   * Apply function to the expression
   * 
   * @param expression expression to be modified. Not null.
   * @param functionName a valid function name. Not null.
   * @throws AnalyticCalcException if error occurs during the addition operation.
   */
  public void doFunctionOnExpression(Expression expression, String functionName) 
          throws AnalyticCalcException {
    // The clone is taken before clear(), so the argument keeps the old content.
    Expression argExpr = expression.clone();
    expression.clear();
    Tnode funcNode = new Tnode(ElementType.FUNCTION, functionName);
    funcNode.addArgExpression(argExpr);
    Term argTerm = new Term(funcNode);
    expression.addTerm(argTerm);
  }

  /**
   * Derivative on the selected location
   * 
   * @param selection location. Not null.
   * @param variable variable name
   * @throws AnalyticCalcException if error occurs when deriving the expression
   */
  public void getDerivative(Location selection, String variable) throws AnalyticCalcException {
    if (selection.getObjectType() == LocationType.NODE
        || selection.getObjectType() == LocationType.FUNCTION
        || selection.getObjectType() == LocationType.IDENTIFIER
        || selection.getObjectType() == LocationType.NUMBER) {

      Tnode node = (Tnode) selection.getObject();
      
      // A bracket node gets the derivative of its inner expression.
      if(node.type.equals(ElementType.EXPRESSION)) {
        Expression expression = node.expression;
        expression = getDerivative(expression, variable);
        node.expression = expression;
      }
      else if(node.type.equals(ElementType.FUNCTION) || 
          node.type.equals(ElementType.IDENTIFIER)) {
        // A function or identifier is wrapped in a one-term expression. The derivative is taken
        // before the node is changed, since that expression was built from the node; the node then
        // becomes a bracket that holds the derivative.
        Expression expression = new Expression();
        expression.addTerm(new Term(node));
        Expression derivative = getDerivative(expression, variable);
        node.identifier = "";
        node.clearArgExpressions();
        node.type = ElementType.EXPRESSION;
        node.expression = derivative;
      }
      else if(node.type.equals(ElementType.NUMBER)) {
        // Any number differentiates to 0.
        node.setDouble(0.);
      }
      
    } else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression) selection.getObject();
      // The Expression object is kept and refilled with the derivative's terms, so the parent
      // still refers to it.
      Expression deriv = getDerivative(expression, variable);  
      expression.clear();
      expression.addTerms(deriv.getExpressionTerms());
    } else if (selection.getObjectType() == LocationType.TERM) {
      Term term = (Term) selection.getObject();
      
      Expression newExpr = new Expression();
      newExpr.addTerm(term);
      // The derivative is computed before term.clear(), since newExpr was built from this term.
      // The term then becomes +(derivative).
      Expression deriv = getDerivative(newExpr, variable);
      Tnode exprNode = new Tnode(ElementType.EXPRESSION, deriv);
      
      term.clear();
      term.setOperation(Operation.PLUS);
      term.addElement(exprNode);
    }
  }

  /**
   * Derivative on the expression
   * 
   * @param expression the input expression. Not null.
   * @param variable variable name. Not null.
   * @return the resulting expression which is the derivative. Not null.
   * @throws AnalyticCalcException if error occurs when deriving the expression
   */
  public Expression getDerivative(Expression expression, String variable) 
      throws AnalyticCalcException {
    Derivative derivative = new Derivative();
    Expression expressionDerivative = derivative.getDerivative(expression, variable);
    return expressionDerivative;
  }

  /**
   * Derivative on the expression
   * 
   * @param expressionString the input expression in string format. Not null.
   * @param variable variable name. Not null.
   * @return the resulting expression which is the derivative. Not null.
   * @throws AnalyticCalcException if error occurs when deriving the expression
   */
  public String getDerivative(String expressionString, String variable) throws AnalyticCalcException {
    Expression expression = evaluateToNodes(expressionString);
    Derivative derivative = new Derivative();
    // The derivative is printed as Derivative returns it, with no post-beautification.
    Expression expressionDerivative = derivative.getDerivative(expression, variable);
    String result = expressionDerivative.toString();
    return result;
  }

  /**
   * <br/>Sorts nodes and terms of the expression parsed from the input string expression in certain order which is
   * similar to real formula representations. 
   * <br/>Does some additional beautification attempts.
   * 
   * @param strExpression input string expression. Not null.
   * @param skipConsolidationDenom means whether to skip consolidateDenominators() method.
   * Usually false is used by the evaluate() and postBeautify() functions explicitly for 
   * beautifications. Otherwise, true is used for internal library operations.
   * @return resulting expression in string format, usually pre-beautified.
   * @throws AnalyticCalcException if an error occurs when recognizing the input expression.
   */
  public String preBeautify(String strExpression, boolean skipConsolidationDenom) 
      throws AnalyticCalcException {
    Expression expression = parseToExpression(strExpression);
    expression.preBeautify(skipConsolidationDenom);
    String result = expression.toString();
    return result;
  }

  /**
   * <br/>Sorts nodes and terms of the expression parsed from the input string expression in certain order which is 
   * similar to real formula representations. 
   * <br/>Does some additional beautification attempts.
   * <br/>Expressions which are arguments to functions are processed as well.
   * 
   * @param strExpression input string expression. Not null.
   * @param skipConsolidationDenom means whether to skip consolidateDenominators() method.
   * Usually false is used by the evaluate() and postBeautify() functions explicitly for 
   * beautifications. Otherwise, true is used for internal library operations.
   * @return resulting expression in string format, which should be fully beautified. 
   * @throws AnalyticCalcException if an error occurs when recognizing the input expression.
   */
  public String postBeautify(String strExpression, boolean skipConsolidationDenom) 
      throws AnalyticCalcException {
    Expression expression = parseToExpression(strExpression);
    expression.postBeautify(skipConsolidationDenom);
    expression.beautifyExpressionsInNodes(skipConsolidationDenom);
    // finalCalculation runs only on this text path; postBeautifyToNodes skips it.
    expression.finalCalculation();
    String result = expression.toString();
    return result;
  }

  /**
   * Opening brackets for the arguments of the input expression wherever possible. 
   * 
   * @param expression input string expression. Not null.
   * @return the expression with opened brackets whenever is possible.
   * @throws AnalyticCalcException if an error occurs when recognizing the input expression.
   */
  public String openBrackets(String expression) throws AnalyticCalcException {
    String result = "";
    Reader reader = new StringReader(expression);
    // Same reuse pattern as the other parsers: one tree builder per instance, re-initialised for
    // each input.
    if(builder == null) {
      builder = new TreeBuilder(reader);
    }
    else {
      builder.ReInit(reader);
    }
    try {
      Tnode rootNode = builder.Expression();
      ExpTree tree = new ExpTree(rootNode);
      tree.MinusToPlus();
      result = tree.openBrackets();
    }
    catch (ParseException e) {
      throw new AnalyticCalcException(e.getMessage());
    } catch (TokenMgrError e) {
      throw new AnalyticCalcException(e.getMessage());
    }
    return result;
  }

  /**
   * <br/>Sorts nodes and terms of the expression parsed from the input string expression.
   * <br/>Does some additional beautification attempts.
   * 
   * @param string input string expression. Not null.
   * @param skipConsolidationDenom means whether to skip consolidateDenominators() method.
   * @return resulting expression
   * @throws AnalyticCalcException if an error occurs in analyzing the input expression.
   */
  public Expression preBeautifyToNodes(String string, boolean skipConsolidationDenom) 
      throws AnalyticCalcException {
    Expression expression = parseToExpression(string);
    expression.preBeautify(skipConsolidationDenom);
    return expression;
  }

  /**
   * <br/>Sorts nodes and terms of the expression parsed from the input string and returns that ordered expression.
   * <br/>Does some additional beautification attempts.
   * 
   * @param string expression in string format. Not null.
   * @param skipConsolidationDenom means whether to skip consolidateDenominators() method.
   * Usually false is used by the evaluate() and postBeautify() functions explicitly for 
   * beautifications. Otherwise, true is used for internal library operations.
   * @return resulting expression
   * @throws AnalyticCalcException if an error occurs in analyzing the input expression.
   */
  public Expression postBeautifyToNodes(String string, boolean skipConsolidationDenom) 
          throws AnalyticCalcException {
    Expression expression = parseToExpression(string);
    expression.postBeautify(skipConsolidationDenom);
    return expression;
  }

  /**
   * Only recognition of the input expression. No beautification at this stage.
   * 
   * @param string input expression. Not null.
   * @return the recognized expression.
   * @throws AnalyticCalcException if error occurs in recognizing the input expression.
   */
  public Expression parseToExpression(String string) throws AnalyticCalcException {
    Expression expression = null;
    Reader reader = new StringReader(string);
    if(beautifier == null) {
      beautifier = new Beautifier(reader);
    }
    else {
      beautifier.ReInit(reader);
    }
    try {
      // The beautifier grammar yields the top-level terms, which become the expression as they
      // are, with no reordering.
      ArrayList<Term> sum = beautifier.Expression();
      expression = new Expression();
      expression.setExpressionTerms(sum);
    }
    catch (mathlib.beautifier.ParseException e) {
      throw new AnalyticCalcException(e.getMessage());
    } catch (mathlib.beautifier.TokenMgrError e) {
      throw new AnalyticCalcException(e.getMessage());
    }
    return expression;
  }

  /**
   * <br/>Parse the input expression and return the coefficients array for the input polynomial.
   * <br/>identifierName identifies the variable for which the polynomial needs to be analyzed. 
   * 
   * @param expression input expression to be parsed as a polynomial.
   * @param identifierName the variable name for which the polynomial is to be sorted.
   * @return array of polynomial coefficients.
   */
  public ArrayList<Double> parsePolynomial2(Expression expression, String identifierName) {
    // Reads each term as a sign, a power of identifierName and a numeric coefficient, then passes
    // the pairs to doParsePolynomial. For 3*x^2 with identifierName x the term gives the pair (2,
    // 3.0) and the result [0.0, 0.0, 3.0].
    ArrayList<PairNumbers> powerAndCoeff = new ArrayList<>();
    for (Term term : expression.getExpressionTerms()) {
      Integer currentPower = null;
      Double coefficient = null;
      ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
      for (PairNodes pair: pairs) {
        // A bare variable counts as power 1 only when it is joined by '*'. A variable after '/'
        // sets no power here.
        if (pair.nodeVal.type.equals(ElementType.IDENTIFIER)) {
          if (pair.nodeVal.identifier.equals(identifierName)) {
            if (pair.nodeOper.identifier.equals("*")) {
              currentPower = 1;
            }
          }
        }
        // A power of identifierName counts only if its exponent evaluates to a whole number. For
        // x^2.5 the power stays unset.
        if (pair.nodeVal.isPowerNode()) {
          Tnode base = pair.nodeVal.getBaseOfPowerNode();
          Tnode power = pair.nodeVal.getPowerOfPowerNode();
          if (base.type.equals(ElementType.IDENTIFIER) && base.identifier.equals(identifierName)) {
            if (power.type.equals(ElementType.NUMBER) ||
                power.type.equals(ElementType.EXPRESSION)) {
              Double value = power.getNumericalValue();
              if (value != null) {
                if (value.intValue() == value.doubleValue()) {
                  currentPower = value.intValue();
                }
              }
            }
          }
        }
        // A factor with a numerical value, bare or in a bracket, is taken as the coefficient.
        if (pair.nodeVal.type.equals(ElementType.NUMBER) ||
            pair.nodeVal.type.equals(ElementType.EXPRESSION)) {
          Double value = pair.nodeVal.getNumericalValue();
          if (value != null) {
            coefficient = value.doubleValue();
          }
        }
      }
      // A term with neither a power of the variable nor a number, such as a lone y, makes the
      // whole result null rather than a partial list.
      if (currentPower == null && coefficient == null) {
        return null;
      }
      currentPower = (currentPower == null) ? 0 : currentPower;
      coefficient = (coefficient == null) ? 1 : coefficient;
      // The parser is re-initialised on an empty reader only so that it can act as the enclosing
      // instance for the inner PairNumbers class.
      Reader reader = new StringReader("");
      if (polyparser == null) {
        polyparser = new PolynomialParser(reader);
      } else {
        polyparser.ReInit(reader);
      }
      PairNumbers pair = polyparser.new PairNumbers(currentPower, coefficient);
      pair.sign = term.getOperationAsInt();
      powerAndCoeff.add(pair);
    }
    ArrayList<Double> result = doParsePolynomial(powerAndCoeff);
    return result;
  }

  /**
   * <br/>Parse the input expression and return the coefficients array for the input polynomial.
   * <br/>identifierName identifies the variable for which the polynomial needs to be analyzed. 
   * 
   * @param stringExpression input expression to be parsed as polynomial. 
   * @param identifierName the variable name for which the polynomial is to be sorted.
   * @return Array of the polynomial coefficients.
   * @throws AnalyticCalcException if error occurs in analyzing the input expression.
   */
  public ArrayList<Double> parsePolynomial(String stringExpression, String identifierName) 
    throws AnalyticCalcException {
    
    // Parses the text with the polynomial grammar into power pairs. Parse errors and token errors
    // both surface as AnalyticCalcException.
    ArrayList<Double> result = null;
    // The parser is kept between calls and re-initialised with ReInit, so one instance must not
    // parse from several threads at once.
    Reader reader = new StringReader(stringExpression);
    if(polyparser == null) {
      polyparser = new PolynomialParser(reader);
    }
    else {
      polyparser.ReInit(reader);
    }
    try {
      ArrayList<PairNumbers> pairs = polyparser.Expression(identifierName);
      result = doParsePolynomial(pairs);
    }
    catch (mathlib.polynomialParser.ParseException e) {
      throw new AnalyticCalcException(e.getMessage());
    } catch (mathlib.polynomialParser.TokenMgrError e) {
      throw new AnalyticCalcException(e.getMessage());
    }
    return result;
  }
  
  /**
   * Parsing the polynomials coefficients.
   * 
   * @param pairs a list of (power, coefficients)
   * @return an array of double values which are the coefficients
   */
  public ArrayList<Double> doParsePolynomial(ArrayList<PairNumbers> pairs) {
    ArrayList<Double> result = new ArrayList<Double>();
    Map<Integer, PairNumbers> map = new TreeMap<Integer, PairNumbers>();
    Map<Integer, PairNumbers> allPowers = new HashMap<>();
    
    for(PairNumbers pair : pairs) {
      Integer power = pair.power;
      // A missing power means a constant term and a missing coefficient means 1. Both defaults are
      // also written back into the pair itself.
      if(power == null) {
        power = 0;
        pair.power = 0;
      }
      Double coefficient = pair.coefficient;
      if(coefficient == null) {
        coefficient = 1.0;
        pair.coefficient = 1.0;
      }

      map.put(power, pair);
    }
    
    // The keySet of a TreeMap iterates in ascending order, so the last key seen is the highest
    // power.
    Set<Integer> keys = map.keySet();
    Integer maxPower = null;
    for(Integer power:keys) {
      maxPower = power;
    }
    // Every power from 0 up to the highest is filled, so the list index always equals the power.
    for(int k=0;k<=maxPower;k++) {
      if(keys.contains(k)) {
        allPowers.put(k, map.get(k));
      }
      else {
        // Filler pair for a power that has no term. PairNumbers is an inner class of
        // PolynomialParser, so polyparser must already exist to serve as its enclosing instance.
        allPowers.put(k, polyparser.new PairNumbers(0, 0.0));
      }
    }
    for(int k=0;k<=maxPower;k++) {
      PairNumbers pair = allPowers.get(k);
      // Zero coefficients are never negated, so -0.0 never appears in the result. A pair with no
      // sign counts as positive.
      double coefficient = pair.coefficient;
      //if the sign is minus then multiply the coefficient by -1
      if(coefficient != 0. && pair.sign != null && pair.sign<0) {
        coefficient = coefficient * -1.;
      }
      result.add(coefficient);
    }
    return result;
  }

  /**
   * <br/>Switches a node type of location with the node on the right. Left and right are determined within a term.
   * <br/>Division signs cannot be switched if the switching node is in front of the division, but allowed o.w. 
   * 
   * @param selection the node to be switched. Not null.
   * @return the starting position of location in string representation after the switch operation.
   * -1 means no switch. 
   */
  public int switchSelectedNodeWithTheOneOnRight(Location selection) {
    // Node swapping works on the (operator, value) pairs of the parent term, so each factor moves
    // together with the operator written in front of it.
    int newPosition = -1;
    if(selection.getObjectType() == LocationType.NODE) {
      Tnode node = (Tnode)selection.getObject();
      if(node.type.equals(ElementType.OPERATION)) {
        return -1;   //an operation should not be switched
      }
    }
    // Only a node or function inside a term, or a term inside an expression, can move. Other
    // location types return -1.
    if (selection.getObjectType() == LocationType.NODE
        || selection.getObjectType() == LocationType.FUNCTION) {

      ArrayList<PairNodes> finalPairs = new ArrayList<>();
      Tnode selectedNode = (Tnode) selection.getObject();
      Location termLocation = selection.getParent();
      Term term = (Term) termLocation.getObject();
      int position = -1;

      ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
      if (pairs.size() == 1) {
        return newPosition; // no switching is allowed if there is only one node in the array
      }
      for (int k = 0; k < pairs.size(); k++) {
        PairNodes pair = pairs.get(k);
        if (selectedNode == pair.nodeVal) {
          position = k;
          break;
        }
      }
      if (position != -1 && position < pairs.size() - 1) {
        PairNodes selectedpair = pairs.get(position);
        PairNodes nextpair = pairs.get(position + 1);
        // The first pair's operator is not written out. Moving a divisor to the front would make
        // the term start with '/', so the swap is refused in that case.
        if (position == 0) {
          if (nextpair.nodeOper.identifier.equals("/")) {
            return newPosition; // no switching is allowed because of the slash operation in front of
                                // the selected node
          }
        }
        
        // The caret moves past the next factor plus its one-character operator. Selecting a at 0
        // in a*bc gives 0 + 2 + 1 = 3, which is where a sits in bc*a.
        newPosition = selection.getPosition() + (nextpair.nodeVal.toString().length() + 1);
        
        for (int k = 0; k < position; k++) {
          finalPairs.add(pairs.get(k));
        }
        finalPairs.add(nextpair);
        finalPairs.add(selectedpair);
        
        for (int k = position + 2; k < pairs.size(); k++) {
          finalPairs.add(pairs.get(k));
        }

      } 
      else {
        return newPosition;
      }

      // The term's sign is saved before clear() and restored afterwards, so a swap never changes
      // the sign of the term.
      Operation operation = term.getOperation();
      term.clear();
      term.setOperation(operation);
      term.addElementsFromArray(finalPairs);
      // When the first factor moved, the pair now in front still carries its '*'. That leading
      // star is removed so the term does not start with an operator.
      term.removeStarNodeInFront();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      // Terms are swapped inside the parent expression together with their own signs. The last
      // term has nothing on its right, so newPosition stays -1.
      ArrayList<Term> finalTerms = new ArrayList<>();
      Term selectedNode = (Term) selection.getObject();
      Location exprLocation = selection.getParent();
      Expression expression = (Expression)exprLocation.getObject();
      int position = -1;

      ArrayList<Term> terms = expression.getExpressionTerms();
      for (int k = 0; k < terms.size(); k++) {
        Term term = terms.get(k);
        if (selectedNode == term) {
          position = k;
          break;
        }
      }
      
      if (position != -1 && position < terms.size() - 1) {
        Term selectedTerm = terms.get(position);
        Term nextTerm = terms.get(position + 1);
        
        // The caret moves forward by the text length of the term that now stands in front of the
        // selection.
        newPosition = selection.getPosition() + nextTerm.toString().length();
        
        for (int k = 0; k < position; k++) {
          finalTerms.add(terms.get(k));
        }
        finalTerms.add(nextTerm);
        finalTerms.add(selectedTerm);
        for (int k = position + 2; k < terms.size(); k++) {
          finalTerms.add(terms.get(k));
        }
        
        expression.setExpressionTerms(finalTerms);
      }
    }
    return newPosition;
  }

  /**
   * <br/>Switches a node type of location with the node on the left. Left and right are determined within a term.
   * <br/>Division signs cannot be switched if the switching node is in front of the division.
   * 
   * @param selection the node to be switched.
   * @return position of location after the switch operation.
   * -1 means no switch.
   */
  public int switchSelectedNodeWithTheOneOnLeft(Location selection) {
    // Mirror of the move to the right: the selected pair trades places with the pair on its left.
    int newPosition = -1;
    if(selection.getObjectType() == LocationType.NODE) {
      Tnode node = (Tnode)selection.getObject();
      if(node.type.equals(ElementType.OPERATION)) {
        return -1;   //an operation should not be switched
      }
    }
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {

      ArrayList<PairNodes> finalPairs = new ArrayList<>();
      Tnode selectedNode = (Tnode) selection.getObject();
      Location termLocation = selection.getParent();
      Term term = (Term) termLocation.getObject();
      int position = -1;

      ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
      if (pairs.size() == 1) {
        return newPosition; // no switching is allowed if there is only one node in the array
      }
      for (int k = 0; k < pairs.size(); k++) {
        PairNodes pair = pairs.get(k);
        if (selectedNode == pair.nodeVal) {
          position = k;
          break;
        }
      }
      // The first factor has no left neighbour, so position 0 gives no swap.
      if (position != -1 && position > 0) {
        PairNodes selectedpair = pairs.get(position);
        PairNodes leftpair = pairs.get(position - 1);
        // Moving a factor that is preceded by '/' to the front would make the term start with a
        // division, so that swap is refused.
        if (position == 1) {
          if (selectedpair.nodeOper.identifier.equals("/")) {
            return newPosition; // no switching is allowed because of the slash operation in front of
                                // the selected node
          }
        }
          // The caret moves back by the left factor plus its one-character operator. Selecting bc
          // at 2 in a*bc gives 2 - (1 + 1) = 0.
          newPosition = selection.getPosition() - (leftpair.nodeVal.toString().length() + 1);
            
        for (int k = 0; k < position - 1; k++) {
          finalPairs.add(pairs.get(k));
        }
        finalPairs.add(selectedpair);
        finalPairs.add(leftpair);
        for (int k = position + 1; k < pairs.size(); k++) {
          finalPairs.add(pairs.get(k));
        }

      } else {
        return newPosition;
      }

      Operation operation = term.getOperation();
      term.clear();
      term.setOperation(operation);
      term.addElementsFromArray(finalPairs);
      term.removeStarNodeInFront();
      
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      ArrayList<Term> finalTerms = new ArrayList<>();
      Term selectedNode = (Term) selection.getObject();
      Location exprLocation = selection.getParent();
      Expression expression = (Expression)exprLocation.getObject();
      int position = -1;

      ArrayList<Term> terms = expression.getExpressionTerms();
      for (int k = 0; k < terms.size(); k++) {
        Term term = terms.get(k);
        if (selectedNode == term) {
          position = k;
          break;
        }
      }
      
      if (position != -1 && position > 0) {
        Term selectedTerm = terms.get(position);
        Term leftTerm = terms.get(position - 1);
        
        if (position > 1) {
          newPosition = selection.getPosition() - leftTerm.toString().length();
        } else {
          newPosition = selection.getPosition() - leftTerm.toString().length() + 1; //without a minus
        }
        
        for (int k = 0; k < position - 1; k++) {
          finalTerms.add(terms.get(k));
        }
        finalTerms.add(selectedTerm);
        finalTerms.add(leftTerm);
        for (int k = position + 1; k < terms.size(); k++) {
          finalTerms.add(terms.get(k));
        }
        
        expression.setExpressionTerms(finalTerms);
      }
    }
    return newPosition;
  }

  /**
   * <br/>Toggle a '+' to '-' or vice-versa in front of a bracket.
   * <br/>For example: If the original expression is 3+5-(2+x) then toggling
   * will produce 3+5+(-2-x). 
   * 
   * @param selection location. Not null.
   * @throws AnalyticCalcException if toggle operation cannot be performed.
   */
  public void toggleTheSignInFrontOfBrackets(Location selection) throws AnalyticCalcException {
    if(selection.getObjectType() == LocationType.EXPRESSION) {
      // For a bracket expression the toggle is applied to the node that holds it in the parent
      // term.
      Location nodeLocation = selection.getParent();
      if(nodeLocation != null && nodeLocation.getObjectType() == LocationType.NODE) {
        toggleSignsInSelectedBracket(nodeLocation);
      }
    }
    else if(selection.getObjectType() == LocationType.NODE) {
      Tnode node = (Tnode)selection.getObject();
      if(node.type.equals(ElementType.OPERATION)) {
        // Operation nodes are ignored without an error. Any other node that is not a bracket is
        // left as it is.
        return;
      }
      
      toggleSignsInSelectedBracket(selection);
    }
    else {
      throw new AnalyticCalcException("Please select an expression or an expression node.");
    }
  }

  /**
   * Toggling all the signs in the selected bracket
   * 
   * @param selection location. Not null.
   * @throws AnalyticCalcException if Error while toggling the signs
   */
  private void toggleSignsInSelectedBracket(Location selection) 
      throws AnalyticCalcException {
    Tnode selectedNode = (Tnode)selection.getObject();
    // Flipping both the term's sign and every sign inside the bracket leaves the value unchanged:
    // -(2+x) becomes +(-2-x).
    if(selectedNode.type.equals(ElementType.EXPRESSION)) {
      Location termLocation = selection.getParent();
      if(termLocation.getObjectType().equals(LocationType.TERM)) {
        Term term = (Term)termLocation.getObject();
        term.togleOperationSign();
        
        Expression expression = selectedNode.expression;
        for(Term trm:expression.getExpressionTerms()) {
          trm.togleOperationSign();
        }
      }
      else {
        throw new AnalyticCalcException("The operation cannot be done.");
      }
    }
  }

  /**
   * Inverts the sign of the selected element.
   * 
   * @param selection location. Not null
   * @throws AnalyticCalcException Exception thrown
   */
  public void toggleTheSignInFrontOfBrackets2(Location selection) 
                  throws AnalyticCalcException {
    // Unlike toggleTheSignInFrontOfBrackets, these cases negate the selection: an expression flips
    // all its term signs and a term flips its own sign. The location types are distinct, so only
    // one of these blocks runs.
    if(selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expr = (Expression)selection.getObject();
      expr.toggleTermSigns();
    }
    if(selection.getObjectType() == LocationType.TERM) {
      Term term = (Term)selection.getObject();
      term.togleOperationSign();
    }
    if(selection.getObjectType() == LocationType.NODE) {
      Tnode node = (Tnode)selection.getObject();
      if(node.type.equals(ElementType.OPERATION)) {
        throw new AnalyticCalcException("Please select an element different from operation.");
      }
      // A bracket node keeps its value, as in toggleSignsInSelectedBracket. An identifier, number
      // or function flips the sign of the term that holds it.
      toggleSignsInSelectedBracket2(selection);
    }
    if(selection.getObjectType() == LocationType.FUNCTION ||
                  selection.getObjectType() == LocationType.IDENTIFIER ||
                  selection.getObjectType() == LocationType.NUMBER) {
      Location termLocation = selection.getParent();
      Term term = (Term)termLocation.getObject();
      term.togleOperationSign();
      
    }
  }
  
  /**
   * <br/>If the selected node is a bracketed expression, the sign of the parent term and
   * the signs of all the terms in the bracket are inverted. If the selected node is an
   * identifier, number or function then only the sign of the parent term is inverted.
   * 
   * @param selection location. Not null
   */
  private void toggleSignsInSelectedBracket2(Location selection) {
    Tnode selectedNode = (Tnode)selection.getObject();
    if(selectedNode.type.equals(ElementType.EXPRESSION)) {
      Location termLocation = selection.getParent();
        Term term = (Term)termLocation.getObject();
        term.togleOperationSign();
        Expression expression = selectedNode.expression;
        for(Term trm:expression.getExpressionTerms()) {
          trm.togleOperationSign();
        }
    }
    else if(selectedNode.type.equals(ElementType.IDENTIFIER) ||
        selectedNode.type.equals(ElementType.NUMBER) ||
        selectedNode.type.equals(ElementType.FUNCTION)) {
      Location termLocation = selection.getParent();
      Term term = (Term)termLocation.getObject();
      term.togleOperationSign();
    }
  }

  /**
   * The passed location locates to a node or expression as part of a term or an expression.
   * This method collects the ancestors of the passed location up to the top expression.
   * 
   * @param location the passed location. Not null
   * @return a list of locations which are ancestors, starting from the top.
   */
  public ArrayList<Location> getParentTermOrNodeUnderTopExpression(Location location) {
    ArrayList<Location> ancestryTemp = new ArrayList<>();
    ArrayList<Location> ancestry = new ArrayList<>();
    
    ancestryTemp.add(location);
    Location currentLoc = location;
    // Climbs until the parent's parent is absent or holds no object, which marks the top. The
    // location must therefore have a parent.
    while(true) {
      Location parentLoc = currentLoc.getParent();
      ancestryTemp.add(parentLoc);
      if(parentLoc.getParent() == null || parentLoc.getParent().getObject() == null) {
        break;
      }
      currentLoc = parentLoc;
    }
    // The list was built from the selection upwards and is reversed so that it starts at the top.
    for(int k=ancestryTemp.size()-1;k>=0;k--) {
      ancestry.add(ancestryTemp.get(k));
    }
    return ancestry;
  }

  /**
   * If location points to a node, term or expression then the method evaluates it
   * with opened brackets and puts the result in its place. If this is successful 
   * the method returns true; otherwise returns false.
   * 
   * @param selection location to opening of brackets needs to be done. Not null.
   * @return true if the brackets are successfully opened; otherwise - false.
   * @throws AnalyticCalcException if an error occurs
   */
  public boolean OpenBracketsOnSelection(Location selection) throws AnalyticCalcException {

    // Each branch prints the selection, evaluates that text with evaluateToNodes and puts the
    // result back. Whether brackets are actually opened depends on the static openBrackets flag.
    Tnode selNode = null;
    Term selTerm = null;
    
    Expression inputExpr = null;

    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      selNode = (Tnode) selection.getObject();
      if(selection.getObjectType() == LocationType.NODE && 
          selNode.type.equals(ElementType.OPERATION)) {
        throw new AnalyticCalcException("Cannot open parentheses on operation. "
            + "Please select something different from operation");
      }
        
      inputExpr = makeExpression(selNode);
      // The evaluation runs before anything is replaced, so a parse failure leaves the tree
      // unchanged.
      Expression resultExpr = evaluateToNodes(inputExpr.toString());
      
      // A single plain node comes back unwrapped; anything else is wrapped in a bracket node.
      Tnode exprNode = makeNodeFromExpression(resultExpr);
      
      Location parentTermSelection = selection.getParent();
      Term parentTerm = (Term)parentTermSelection.getObject();
      
      parentTerm.replaceNode(selNode, exprNode);
      return true;
    }
    else if (selection.getObjectType() == LocationType.TERM) {
      selTerm = (Term) selection.getObject();
      
      Location parentExpr = selection.getParent();
      Expression expression = (Expression)parentExpr.getObject();
      
      inputExpr = makeExpression(selTerm);
      Expression resultExpr = evaluateToNodes(inputExpr.toString());
      
      // The expanded terms are appended at the end of the parent expression, not at the removed
      // term's place. If the term is not found there, false is returned.
      if(expression.removeTerm(selTerm)) {
        ArrayList<Term> terms = expression.getExpressionTerms();
        terms.addAll(resultExpr.getExpressionTerms());
        return true;
      }
      
      return false;
    }
    else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression)selection.getObject();
      Location parent = selection.getParent();
      if(parent.getObject() == null) {
        Expression resultExpr = evaluateToNodes(expression.toString());
        ArrayList<Term> terms = expression.getExpressionTerms();
        terms.clear();
        terms.addAll(resultExpr.getExpressionTerms());
        return true;
      }
      
      Expression resultExpr = evaluateToNodes(expression.toString());
      ArrayList<Term> terms = expression.getExpressionTerms();
      terms.clear();
      terms.addAll(resultExpr.getExpressionTerms());
      
      return true;
    }
    
    return false;
  }

  /**
   * <br/>Multiplies or divides the two operands around the selected '*' or '/' operation.
   * <br/>If a result name is given, the result is stored as an expression definition under
   * that name and the name takes the place of the two operands in the term.
   * 
   * @param selection selected operation node. Not null.
   * @param resultName name of the definition for the result, or empty for no definition.
   * @param definitions definitions in which the result is stored.
   * @throws AnalyticCalcException if the selection is not an operation or the operation fails.
   */
  public void doSelectedOperation(Location selection, String resultName, Definitions definitions) 
      throws AnalyticCalcException {
    // An empty resultName means the result is written back into the term. The name must not be
    // null.
    boolean setDefinition = !resultName.isEmpty();
    if(selection.getObjectType() == LocationType.NODE) {
      Tnode selectedNode = (Tnode)selection.getObject();
      if(!selectedNode.type.equals(ElementType.OPERATION)) {
        throw new AnalyticCalcException("Please select an operation '*' or '/'");
      }
      
      Location termLocation = selection.getParent();
      Term term = (Term)termLocation.getObject();
      PairNodes operLeft = null;
      PairNodes operRight = null;
      int position = -1;
      
      ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
      for(int k=0;k<pairs.size();k++) {
        PairNodes pair = pairs.get(k);
        if(selectedNode == pair.nodeOper) {
          // position is the index of the left operand's pair. That pair and the selected one are
          // later replaced by a single new pair.
          position = k - 1;
          operLeft = pairs.get(k - 1);
          operRight = pair;
          break;
        }
      }
      
      ArrayList<PairNodes> finalPairs = new ArrayList<>();
      Expression expression = null;
      String operation = "";
      // The combined pair keeps the sign the two operands had together: a/x/y gives /(x*y), a/x*y
      // gives *(y/x), a*x/y gives *(x/y), and a*x*y gives *(x*y).
      if(operLeft.nodeOper.identifier.equals("/") && operRight.nodeOper.identifier.equals("/")) {
        operation = "/";
        expression = multiplyOrDivideExpNodes(operLeft.nodeVal, operRight.nodeVal, "*");
      }
      else if(operLeft.nodeOper.identifier.equals("/") && operRight.nodeOper.identifier.equals("*")) {
        operation = "*";
        expression = multiplyOrDivideExpNodes(operRight.nodeVal, operLeft.nodeVal, "/");
      }
      else if(operLeft.nodeOper.identifier.equals("*") && operRight.nodeOper.identifier.equals("/")) {
        operation = "*";
        expression = multiplyOrDivideExpNodes(operLeft.nodeVal, operRight.nodeVal, "/");
      }
      else if(operLeft.nodeOper.identifier.equals("*") && operRight.nodeOper.identifier.equals("*")) {
        operation = "*";
        expression = multiplyOrDivideExpNodes(operLeft.nodeVal, operRight.nodeVal, "*");
      }
      
      // Only the four '*' and '/' combinations produce an expression. Any other operator pair
      // leaves the term untouched.
      if(expression == null) return;
      
      if(!setDefinition) {
        Tnode expNode = new Tnode(ElementType.EXPRESSION, expression);
        Tnode operNode = new Tnode(ElementType.OPERATION, operation);
        PairNodes newPair = term.new PairNodes(operNode, expNode);
        for(int k=0;k<position;k++) {
          finalPairs.add(pairs.get(k));
        }
        finalPairs.add(newPair);
        for(int k=position+2;k<pairs.size();k++) {
          finalPairs.add(pairs.get(k));
        }
        Operation oper = term.getOperation();
        term.clear();
        term.setOperation(oper);
        term.addElementsFromArray(finalPairs);
        // If the left operand was the first factor, the new pair is now first and its leading '*'
        // is removed.
        term.removeStarNodeInFront();
        return;
      }
      
      // With a name, the result is stored as an expression definition and the term refers to it
      // through an identifier node of that name.
      Expression exprCloned = expression.clone();
      Definitions.Definition definition = definitions.createExpressionDefinition(exprCloned);
      definition.setType(Definitions.DefinitionType.EXPRESSION);
      definition.setExpression(expression);
      definitions.setDefinition(resultName, definition);
      
      Tnode expNode = new Tnode(ElementType.IDENTIFIER, resultName);
      Tnode operNode = new Tnode(ElementType.OPERATION, operation);
      PairNodes newPair = term.new PairNodes(operNode, expNode);
      for(int k=0;k<position;k++) {
        finalPairs.add(pairs.get(k));
      }
      finalPairs.add(newPair);
      for(int k=position+2;k<pairs.size();k++) {
        finalPairs.add(pairs.get(k));
      }
      Operation oper = term.getOperation();
      term.clear();
      term.setOperation(oper);
      term.addElementsFromArray(finalPairs);
      term.removeStarNodeInFront();
    }
  }
  
  /**
   * Consolidates the denominators in the selected expression, or in the expressions
   * of the selected node.
   * 
   * @param selection the selection.
   * @throws AnalyticCalcException if error occurs 
   */
  public void consolidateDenominators(Location selection) throws AnalyticCalcException {
    if(selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression)selection.getObject();
      expression.consolidateDenominators();
    }
    else if(selection.getObjectType() == LocationType.NODE) {
      Tnode selNode = (Tnode)selection.getObject();
      
      if(selNode.type.equals(ElementType.EXPRESSION)) {
        selNode.expression.consolidateDenominators();
      }
      else if(selNode.isPowerNode()) {
        Tnode base = selNode.getBaseOfPowerNode();
        Tnode power = selNode.getPowerOfPowerNode();
        if(base.type.equals(ElementType.EXPRESSION)) {
          base.expression.consolidateDenominators();
        }
        if(power.type.equals(ElementType.EXPRESSION)) {
          power.expression.consolidateDenominators();
        }
      }
      else if(selNode.type.equals(ElementType.FUNCTION)) {
        ArrayList<Expression> args = selNode.getArgExpressions();
        for(Expression expression:args) {
          expression.consolidateDenominators();
        }
        return;
      }
    }
  }

  /**
   * <br/>Executes operation on the selection.
   * <br/>Options are:
   * <br/>0 - PLUS with other expression operand
   * <br/>1 - MINUS with other expression operand
   * <br/>2 - MULTIPLY with other expression operand
   * <br/>3 - DIVIDE with other expression operand
   * <br/>4 - EXPRESSION ^ ()
   * 
   * @param selection select item on which the operation needs to be done.
   * @param operation index of operation to be executed.
   * @param operand other expression to be used in the operation with the selected item.
   * @throws AnalyticCalcException if error occurs while doing the mathematical operation.
   */
  public void doOperationOnSelection(Location selection, int operation, Expression operand) 
      throws AnalyticCalcException {
    
    // Codes 0 to 4 are plus, minus, multiply, divide and power. Other codes do not change the
    // value.
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Tnode selNode = (Tnode) selection.getObject();
      // An operator node is ignored.
      if(selection.getObjectType() == LocationType.NODE && selNode.type.equals(ElementType.OPERATION)) {
        return;
      }
      
      Location parentTerm = selection.getParent();
      Location parentExpr = parentTerm.getParent();
      
      Expression expression = (Expression)parentExpr.getObject();
      
      if(selNode.type.equals(ElementType.EXPRESSION)) {
        
        Expression nodeExpression = selNode.expression;
        Expression result = null;
        switch(operation) {
        case 0:
          result = nodeExpression.add(operand);
          break;
        case 1:
          result = nodeExpression.subtractBase(operand);
          break;
        case 2:
          result = nodeExpression.multiplyBase(operand);
          break;
        case 3:
          result = nodeExpression.divideBase(operand);
          break;
        case 4:
          // The power node is built from clones of both expressions and becomes the bracket's new
          // content.
          result = makeExpression(makePowerNode(nodeExpression, operand));
          break;
        default:
          break;
        }
        if(result != null) {
          selNode.expression = result;
        }
      }
      else if (selNode.type.equals(ElementType.IDENTIFIER) || 
          selNode.type.equals(ElementType.FUNCTION) ||
          selNode.type.equals(ElementType.NUMBER)) {
        
        // The plain node is first turned in place into a bracket holding a clone of itself. The
        // operation below can then work on an expression, and the node keeps its place in the
        // term.
        Tnode clone = selNode.clone();
        selNode.clear();
        selNode.type = ElementType.EXPRESSION;
        Expression nodeExpression = new Expression();
        Term newTerm = new Term(clone);
        nodeExpression.addTerm(newTerm);
        selNode.expression = nodeExpression;
        
        Expression result = null;
        switch(operation) {
        case 0:
          result = nodeExpression.add(operand);
          break;
        case 1:
          result = nodeExpression.subtractBase(operand);
          break;
        case 2:
          result = nodeExpression.multiplyBase(operand);
          break;
        case 3:
          result = nodeExpression.divideBase(operand);
          break;
        case 4:
          result = makeExpression(makePowerNode(nodeExpression, operand));
          break;
        default:
          break;
        }
        
        if(result != null) {
          selNode.expression = result;
        }
      } 
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Term selTerm = (Term)selection.getObject();
      
      Location parentExpr = selection.getParent();
      Expression expression = (Expression)parentExpr.getObject();
      // Adding to or subtracting from a term appends the operand as a new bracketed term of the
      // parent expression, which gives the same sum.
      if(operation == 0 || operation == 1) {
        Tnode exprNode = new Tnode(ElementType.EXPRESSION, operand);
        Term exprTerm = new Term(exprNode);
        if(operation == 1) {
          exprTerm.setOperation(Operation.MINUS);
        }
        expression.addTerm(exprTerm);
      }
      else if(operation == 2 || operation == 3) {
        Tnode exprNode = new Tnode(ElementType.EXPRESSION, operand);
        Tnode operNode = null;
        if(operation == 2) {
          operNode = new Tnode(ElementType.OPERATION, "*");
        }
        else if(operation == 3) {
          operNode = new Tnode(ElementType.OPERATION, "/");
        }
        // For '*' and '/' the bracketed operand is appended to the term itself as a new factor.
        selTerm.addElement(operNode);
        selTerm.addElement(exprNode);
      }
      else if(operation == 4) {
        // The term is cloned into the base together with its sign, and the term itself becomes
        // +(base)^(operand).
        Term baset = selTerm.clone();
        Expression expr = new Expression();
        expr.addTerm(baset);
        Tnode base = new Tnode(ElementType.EXPRESSION, expr);
        Tnode power = new Tnode(ElementType.EXPRESSION, operand);
        Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
        powerNode.addFunctionArgument(base);
        powerNode.addFunctionArgument(power);
        selTerm.clear();
        selTerm.setOperation(Operation.PLUS);
        selTerm.addElement(powerNode);
      }
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      
      Expression expression = (Expression)selection.getObject();
      Expression result = null;
      Tnode exprNode = new Tnode(ElementType.EXPRESSION, operand);
      Tnode operNode = null;
      switch(operation) {
      case 0:
        result = expression.add(operand);
        break;
      case 1:
        result = expression.subtract(operand);
        break;
      case 2:
        result = expression.multiply(operand);
        break;
      case 3:
        result = expression.divide(operand);
        break;
      case 4:
        // expressionToThePower changes the expression in place and leaves result null, so the
        // replacement below is skipped for code 4.
        expressionToThePower(expression, operand);
        break;
      default:
        break;
      }
      if(result != null) {
        expression.clear();
        expression.addTerms(result.getExpressionTerms());
      }
    }
  }

  /**
   * <br/>Applies log(x*y) = log(x) + log(y).
   * <br/>If all conditions hold then log(x*y) will be replaced by log(x) + log(y).
   * 
   * @param selection current selection.
   */
  public void doApplyLogRule1OnSelection(Location selection) {
    Tnode theLogNode = extractNode(selection);
    if(theLogNode != null) {
      if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if(!theLogNode.identifier.equals("log")) return;
      
      processLogNode(theLogNode, "*");
    }
  }

  /**
   * Extracts the node found under the selection
   * 
   * @param selection current selection
   * @return the single node under the selection, or null.
   */
  private Tnode extractNode(Location selection) {
    // Accepts a function node, a bracket holding one single-node term, a single-node term, or a
    // one-term expression with one node, and returns that node. Any other selection gives null,
    // including a plain identifier or number node.
    Tnode theLogNode = null;
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTermLocation = selection.getParent();
      Term parentTerm = (Term) parentTermLocation.getObject();
      Tnode selNode = (Tnode) selection.getObject();
      if (selNode.type.equals(ElementType.EXPRESSION)) {
        Expression nodeExpression = selNode.expression;
        if (!nodeExpression.isOneTermExpression()) {
          return null;
        }
        Term term = nodeExpression.getTerm(0);
        if (!term.isOneVariableTerm()) {
          return null;
        }
        theLogNode = term.getElement(0);
      }
      else if(selNode.type.equals(ElementType.FUNCTION)) {
        theLogNode = selNode;
      }
    } else if (selection.getObjectType() == LocationType.TERM) {
      Term term = (Term) selection.getObject();
      if (term.isOneVariableTerm()) {
        theLogNode = term.getElement(0);
      }
    } else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression) selection.getObject();
      if (expression.isOneTermExpression()) {
        Term term = expression.getTerm(0);
        if (term.isOneVariableTerm()) {
          theLogNode = term.getElement(0);
        }
      }
    }
    return theLogNode;
  }
  
  /**
   * Processes a log node
   * 
   * @param theLogNode log function node
   * @param operand the operation "*" or "/" on which the argument is split
   */
  private void processLogNode(Tnode theLogNode, String operand) {
    // Splits the log's argument at the last occurrence of operand and writes log(left) +
    // log(right) for '*' or log(left) - log(right) for '/'. Nothing changes unless the argument is
    // one term with factors on both sides of that sign.
    Expression argExpression = theLogNode.getArgExpressions().get(0);
    if (argExpression.isEmpty()) return;
    if (!argExpression.isOneTermExpression()) return;
    Term term = argExpression.getTerm(0);
    Expression leftExpr = new Expression();
    Expression rightExpr = new Expression();
    splitTermOnLastOperation(term, operand, leftExpr, rightExpr);
    if(leftExpr.isEmpty() || rightExpr.isEmpty()) return;
    
    // For '/' the right part is the divisor, and its inner operators were written relative to the
    // whole fraction, so '*' and '/' are swapped. log(a/b*c) splits at '/' into a and b*c, which
    // becomes b/c, giving log(a) - log(b/c).
    if(operand.equals("/")) {
      for(Term trm:rightExpr.getExpressionTerms()) {
        for(Tnode node:trm.getElements()) {
          if(node.type.equals(ElementType.OPERATION)) {
            if(node.identifier.equals("*")) {
              node.identifier = "/";
            }
            else if(node.identifier.equals("/")) {
              node.identifier = "*";
            }
          }
        }
      }
    }
    
    Tnode logLeft = new Tnode(ElementType.FUNCTION, "log");
    logLeft.addArgExpression(leftExpr);
    Tnode logRight = new Tnode(ElementType.FUNCTION, "log");
    logRight.addArgExpression(rightExpr);
    
    Tnode operandNode = null;
    
    if(operand.equals("*")) {
      operandNode = generatePlusNode();
    }
    else if(operand.equals("/")) {
      operandNode = generateMinusNode();
    }
    
    Term newTerm = new Term(logLeft);
    newTerm.addElement(operandNode);
    newTerm.addElement(logRight);
    
    Expression newExpr = new Expression();
    newExpr.addTerm(newTerm);
    
    // The log node is rewritten in place into a bracket, so whatever holds the node sees the new
    // form.
    theLogNode.clear();
    theLogNode.type = ElementType.EXPRESSION;
    theLogNode.expression = newExpr;
  }

  /**
   * <br/>Applies log(x/y) = log(x) - log(y).
   * 
   * @param selection current selection
   */
  public void doApplyLogRule3OnSelection(Location selection) {
    Tnode theLogNode = extractNode(selection);
    if (theLogNode != null) {
      if (!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if (!theLogNode.identifier.equals("log")) return;

      processLogNode(theLogNode, "/");
    }
  }

  /**
   * <br/>Applies log(x) + log(y) = log(x*y).
   * 
   * @param selection current selection
   * @throws AnalyticCalcException if an error occurs while combining the arguments
   */
  public void doApplyLogRule2OnSelection(Location selection) throws AnalyticCalcException {
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTermLocation = selection.getParent();
      Location parentExpressionLocation = parentTermLocation.getParent();
      Term parentTerm = (Term) parentTermLocation.getObject();
      if(!parentTerm.isOneVariableTerm()) return;
      // Only a single log term with a '+' sign can be the selected side. processLog2Node looks for
      // the partner term.
      if(parentTerm.getOperation() != Operation.PLUS) return;
      Tnode theLogNode = parentTerm.getElement(0);
      
      if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if(!theLogNode.identifier.equals("log")) return;
      
      Expression parentExpression = (Expression)parentExpressionLocation.getObject();
      
      processLog2Node(parentExpression, parentTerm, "+");
    }
    else if (selection.getObjectType() == LocationType.TERM) {
      Location parentExpressionLocation = selection.getParent();
      Expression parentExpression = (Expression)parentExpressionLocation.getObject();
      Term term = (Term)selection.getObject();
      if(term.isOneVariableTerm()) {
        Tnode theLogNode = term.getElement(0);
        
        if(term.getOperation() != Operation.PLUS) return;
        if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
        if(!theLogNode.identifier.equals("log")) return;
        
        processLog2Node(parentExpression, term, "+");
      }
    }
    else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression)selection.getObject();
      if(expression.isOneTermExpression()) {
        Term term = expression.getTerm(0);
        if(term.isOneVariableTerm()) {
          Tnode theLogNode = term.getElement(0);
          
          if(term.getOperation() != Operation.PLUS) return;
          if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
          if(!theLogNode.identifier.equals("log")) return;
          
          processLog2Node(expression, term, "+");
        }
      }
    }
  }
  
  /**
   * <br/>Applies log(x) - log(y) = log(x/y).
   * 
   * @param selection the selected location for rule application.
   * @throws AnalyticCalcException if an error occurs while combining the arguments.
   */
  public void doApplyLogRule4OnSelection(Location selection) throws AnalyticCalcException {
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTermLocation = selection.getParent();
      Location parentExpressionLocation = parentTermLocation.getParent();
      Term parentTerm = (Term) parentTermLocation.getObject();
      if(!parentTerm.isOneVariableTerm()) return;
      if(parentTerm.getOperation() != Operation.PLUS) return;
      Tnode theLogNode = parentTerm.getElement(0);
      
      if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if(!theLogNode.identifier.equals("log")) return;
      
      Expression parentExpression = (Expression)parentExpressionLocation.getObject();
      
      processLog2Node(parentExpression, parentTerm, "-");
    }
    else if (selection.getObjectType() == LocationType.TERM) {
      Location parentExpressionLocation = selection.getParent();
      Expression parentExpression = (Expression)parentExpressionLocation.getObject();
      Term term = (Term)selection.getObject();
      if(term.isOneVariableTerm()) {
        Tnode theLogNode = term.getElement(0);
        
        if(term.getOperation() != Operation.PLUS) return;
        if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
        if(!theLogNode.identifier.equals("log")) return;
        
        processLog2Node(parentExpression, term, "-");
      }
    }
    else if (selection.getObjectType() == LocationType.EXPRESSION) {
      Expression expression = (Expression)selection.getObject();
      if(expression.isOneTermExpression()) {
        Term term = expression.getTerm(0);
        if(term.isOneVariableTerm()) {
          Tnode theLogNode = term.getElement(0);
          
          if(term.getOperation() != Operation.PLUS) return;
          if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
          if(!theLogNode.identifier.equals("log")) return;
          
          processLog2Node(expression, term, "-");
        }
      }
    }
  }

  /**
   * <br/>Applies log(x^y) = y * log(x).
   * 
   * @param selection current location.
   */
  public void doApplyLogRule5OnSelection(Location selection) {
    Tnode theLogNode = extractNode(selection);
    if(theLogNode != null) {
      if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if(!theLogNode.identifier.equals("log")) return;
      
      processLog3Node(theLogNode);
    }
  }

  /**
   * Applies y * log(x) = log(x^y), taking the neighbouring factor of the log in the term as y.
   * 
   * @param selection current location.
   */
  public void doApplyLogRule6OnSelection(Location selection) {
    Tnode theLogNode = extractNode(selection);
    if(theLogNode != null) {
      if(!theLogNode.type.equals(ElementType.FUNCTION)) return;
      if(!theLogNode.identifier.equals("log")) return;
      
      if (selection.getObjectType() == LocationType.NODE
              || selection.getObjectType() == LocationType.FUNCTION) {
        Location parentTermLocation = selection.getParent();
        Term parentTerm = (Term) parentTermLocation.getObject();
        ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
        for (int k = 0; k < pairs.size(); k++) {
          PairNodes pair = pairs.get(k);
          // The log must be a '*' factor, and its neighbour becomes the exponent: the factor
          // before it, or the one after it when the log comes first. For 3*log(x) the result is
          // log((x)^3).
          if (pair.nodeVal.equal(theLogNode) && pair.nodeOper.identifier.equals("*")) {
            if (k > 0) {
              PairNodes otherPair = pairs.get(k - 1);
              // The neighbour is removed first, and the log node is then looked up again by its
              // position in the changed term.
              parentTerm.removeNode(otherPair.nodeVal);
              Tnode thisNode = parentTerm
                      .getElement(parentTerm.findNodePosition(pair.nodeVal));
              if (pair.nodeVal.type.equals(ElementType.FUNCTION)) {
                if ("log".equals(pair.nodeVal.identifier)) {
                  Expression argExpr = pair.nodeVal.getArgExpression(0);
                  Tnode base = new Tnode(ElementType.EXPRESSION, argExpr);
                  Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
                  powerNode.addFunctionArgument(base);
                  powerNode.addFunctionArgument(otherPair.nodeVal);
                  
                  Expression powerExpr = makeExpression(powerNode);
                  
                  thisNode.clearArgExpressions();
                  thisNode.addArgExpression(powerExpr);
                  return;
                }
              }
            } else if (pairs.size() > 1) {
              PairNodes otherPair = pairs.get(k + 1);
              parentTerm.removeNode(otherPair.nodeVal);
              Tnode thisNode = parentTerm
                      .getElement(parentTerm.findNodePosition(pair.nodeVal));
              if (pair.nodeVal.type.equals(ElementType.FUNCTION)) {
                if ("log".equals(pair.nodeVal.identifier)) {
                  Expression argExpr = pair.nodeVal.getArgExpression(0);
                  Tnode base = new Tnode(ElementType.EXPRESSION, argExpr);
                  Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
                  powerNode.addFunctionArgument(base);
                  powerNode.addFunctionArgument(otherPair.nodeVal);
                  
                  Expression powerExpr = makeExpression(powerNode);
                  
                  thisNode.clearArgExpressions();
                  thisNode.addArgExpression(powerExpr);
                  return;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * <br/>Applies e^x * e^y = e^(x+y).
   * 
   * @param selection current selection.
   */
  public void doApplyExpRule1OnSelection(Location selection) {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("exp")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = parentTermOf(selection);
    
    Tnode otherNode = null;
    
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    for(int k=0;k<pairs.size();k++) {
      PairNodes pair = pairs.get(k);
      // The selected exp must be a '*' factor; otherwise nothing changes.
      if(pair.nodeVal.equal(theSelectedNode)) {
        if(!pair.nodeOper.identifier.equals("*")) {
          return;
        }
      }
      else {
        if(pair.nodeVal.type.equals(ElementType.FUNCTION)) {
          if(pair.nodeVal.identifier.equals("exp") && pair.nodeOper.identifier.equals("*")) {
            // Only the first other exp factor joined by '*' is merged, whether it is written bare
            // or inside a one-node bracket.
            if(otherNode == null) {
              otherNode = pair.nodeVal;
            }
          }
        }
        else if(pair.nodeVal.type.equals(ElementType.EXPRESSION)) {
          Expression nodeExpression = pair.nodeVal.expression;
          if(nodeExpression.isOneTermExpression()) {
            Term term = nodeExpression.getTerm(0);
            if(term.isOneVariableTerm()) {
              Tnode theNode = term.getElement(0);
              if(theNode.identifier.equals("exp") && pair.nodeOper.identifier.equals("*")) {
                if(otherNode == null) {
                  otherNode = theNode;
                }
              }
            }
          }
        }
      }
    }
    
    if(otherNode != null) {
      // The other factor is removed and its argument is added to the selected one, so
      // exp(a)*exp(b) becomes exp(a+b).
      parentTerm.removeNode(otherNode);
      Expression expr1 = otherNode.getArgExpression(0);
      Expression expr2 = theSelectedNode.getArgExpression(0);
      Expression exprSum = expr1.add(expr2);
      theSelectedNode.clearArgExpressions();
      theSelectedNode.addArgExpression(exprSum);
    }
  }

  /**
   * Finds the term holding the node extracted from the selection.
   * 
   * @param selection current selection.
   * @return the term holding the extracted node.
   */
  private Term parentTermOf(Location selection) {
    // Follows extractNode: a term is its own parent, an expression gives its only term, and a node
    // gives the term that holds it.
    if (selection.getObjectType() == LocationType.TERM) {
      return (Term) selection.getObject();
    }
    if (selection.getObjectType() == LocationType.EXPRESSION) {
      return ((Expression) selection.getObject()).getTerm(0);
    }
    return (Term) selection.getParent().getObject();
  }

  /**
   * <br/>Applies e ^ (x+y) = e^x * e^y.
   * 
   * @param selection current selection.
   */
  public void doApplyExpRule2OnSelection(Location selection) {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("exp")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = parentTermOf(selection);
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    boolean first = true;
    Expression left = new Expression();
    Expression right = new Expression();
    // The first term of the argument stays, and all the rest move into a second exp with their own
    // signs: exp(a+b-c) becomes exp(a)*exp(b-c).
    for(Term term: argExpr.getExpressionTerms()) {
      if (first) {
        left.addTerm(term);
        first = false;
        continue;
      }
      else {
        right.addTerm(term);
      }
    }
    
    // An argument with one term cannot be split, so nothing changes.
    if(right.isEmpty()) return;
    theSelectedNode.clearArgExpressions();
    theSelectedNode.addArgExpression(left);
    
    Tnode expNode = new Tnode(ElementType.FUNCTION, "exp");
    expNode.addArgExpression(right);

    Tnode star = generateStarNode();

    // The new exp is appended at the end of the parent term, not next to the selected factor.
    parentTerm.addElement(star);
    parentTerm.addElement(expNode);
  }

  /**
   * <br/>Applies (e^x)^y = e^(x*y).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs while applying the rule.
   */
  public void doApplyExpRule3OnSelection(Location selection) throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.isPowerNode()) return;
    }
    else {
      return;
    }
    
    Tnode base = theSelectedNode.getBaseOfPowerNode();
    Tnode power = theSelectedNode.getPowerOfPowerNode();
    
    if(!base.type.equals(ElementType.FUNCTION)) return;
    if(!base.identifier.equals("exp")) return;
    
    // exp(x)^y becomes exp(x*y), with the selected power node rewritten in place.
    Expression argY = makeExpression(power);
    Expression argExpr = base.getArgExpression(0);
    Expression argXtimesY = argExpr.multiplyBase(argY);
    
    theSelectedNode.clear();
    theSelectedNode.type = ElementType.FUNCTION;
    theSelectedNode.identifier = "exp";
    theSelectedNode.addArgExpression(argXtimesY);
  }

  /**
   * <br/>Applies e^(x*y) = (e^x)^y.
   * 
   * @param selection current selection  
   */
  public void doApplyExpRule4OnSelection(Location selection) {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("exp")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    if(!argExpr.isOneTermExpression()) return;
    Term term = argExpr.getTerm(0);
    
    Expression leftExpr = new Expression();
    Expression rightExpr = new Expression();
    
    // The split happens at the last '*', so exp(a*b*c) becomes exp(a*b)^(c). Without a '*' the
    // node stays as it is.
    splitTermOnLastOperation(term, "*", leftExpr, rightExpr);
    if(leftExpr.isEmpty() || rightExpr.isEmpty()) return;
    
    Tnode base = new Tnode(ElementType.FUNCTION, "exp");
    base.addArgExpression(leftExpr);
    Tnode power = new Tnode(ElementType.EXPRESSION, rightExpr);
    
    theSelectedNode.clear();
    theSelectedNode.type = ElementType.FUNCTION;
    theSelectedNode.identifier = "^";
    theSelectedNode.addFunctionArgument(base);
    theSelectedNode.addFunctionArgument(power);
  }

  /**
   * <br/>Applies sin(x+y) = sin(x)*cos(y) +- sin(y)*cos(x).
   * 
   * @param selection current selection
   */
  public void doApplySinRule1OnSelection(Location selection) {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    // The argument splits into its first term x and the rest y. sin(a+b+c) gives sin(a)*cos(b+c) +
    // sin(b+c)*cos(a).
    Expression argExpr = theSelectedNode.getArgExpression(0);
    boolean first = true;
    Expression left = new Expression();
    Expression right = new Expression();
    for(Term term: argExpr.getExpressionTerms()) {
      if (first) {
        left.addTerm(term);
        first = false;
        continue;
      }
      else {
        right.addTerm(term);
      }
    }
    
    if(right.isEmpty()) return;
    Tnode oper = generatePlusNode();
    
    Term term1 = right.getTerm(0);
    // If the rest starts with a minus, it is negated and the '-' form is used: sin(a-b+c) gives
    // sin(a)*cos(b-c) - sin(b-c)*cos(a).
    if(term1.getOperation() == Operation.MINUS) {
      oper = generateMinusNode();
      right.toggleTermSigns();
    }
    
    Tnode sinX = new Tnode(ElementType.FUNCTION, "sin");
    sinX.addArgExpression(left);
    
    Tnode cosY = new Tnode(ElementType.FUNCTION, "cos");
    cosY.addArgExpression(right);
    
    Tnode sinY = new Tnode(ElementType.FUNCTION, "sin");
    sinY.addArgExpression(right);
    
    Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
    cosX.addArgExpression(left);
    
    Tnode star1 = generateStarNode();
    Tnode star2 = generateStarNode();

    // Both products go into one term of the bracket with the '+' or '-' node between them, and the
    // selected node becomes that bracket.
    Expression resExpr = new Expression();
    Term term = new Term(sinX);
    term.addElement(star1);
    term.addElement(cosY);
    term.addElement(oper);
    term.addElement(sinY);
    term.addElement(star2);
    term.addElement(cosX);
    
    resExpr.addTerm(term);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * <br/>Applies sin(x)*cos(y) + sin(y)*cos(x) = sin(x+y)
   * without necessary changes to the function in the selection but in the parent.
   * <br/>That function needs to be one of the functions in one of the multiplications.
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if the rule cannot be applied due to non-valid formulas under the selection.
   */
  public void doApplySinRule2OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode sinX = theSelectedNode;
    Tnode cosY = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    Expression argY = null;
    
    // The parent term must have exactly two factors joined by '*', one of them the selected sin.
    // The other factor is taken as cos(y), and only its first argument is used.
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    if(pairs.size() == 2) {
      PairNodes pair1 = pairs.get(0);
      PairNodes pair2 = pairs.get(1);
      if(pair1.nodeOper.identifier.equals("*") && pair2.nodeOper.identifier.equals("*")) {
        if(pair1.nodeVal == sinX) {
          cosY = pair2.nodeVal;
        }
        else if(pair2.nodeVal == sinX) {
          cosY = pair1.nodeVal;
        }
      }
      else {
        return;
      }
    }
    else {
      return;
    }
    
    argY = cosY.getArgExpression(0);
    
    // The matching sin(y)*cos(x) term is found by its text, so both factors must print exactly as
    // built here and must sit in the same term.
    String strNode = "sin(" + argY.toString() + ")";
    Term term1 = parentExpr.findTermConainingANode(strNode);
    strNode = "cos(" + argX.toString() + ")";
    Term term2 = parentExpr.findTermConainingANode(strNode);
    
    if(term1 == null || term2 == null) return;
    if(term1 != term2) return;
    
    pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    if(pairs.size() == 2) {
      parentExpr.removeTerm(parentTerm);
      parentExpr.removeTerm(term1);
      Expression xplusy = null;
      // A '-' on the second product means sin(x-y), otherwise sin(x+y). Both terms are removed and
      // the result is appended at the end.
      if(term1.getOperation() == Operation.MINUS) {
        xplusy = argX.subtractBase(argY);
      }
      else {
        xplusy = argX.add(argY);
      }
      Tnode sinXplusY = new Tnode(ElementType.FUNCTION, "sin");
      sinXplusY.addArgExpression(xplusy);
      Term term = new Term(sinXplusY);
      parentExpr.addTerm(term);
      
    }
    else {
      return;
    }
  }

  /**
   * <br/>Applies cos(x+y) = cos(x)*cos(y) -+ sin(y)*sin(x) to the selected node.
   * 
   * @param selection current selection.
   */
  public void doApplySinRule3OnSelection(Location selection) {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    boolean first = true;
    Expression left = new Expression();
    Expression right = new Expression();
    for(Term term: argExpr.getExpressionTerms()) {
      if (first) {
        left.addTerm(term);
        first = false;
        continue;
      }
      else {
        right.addTerm(term);
      }
    }
    
    if(right.isEmpty()) return;
    // The default sign is '-' for cos(x+y). A leading minus in the rest negates it and switches
    // the sign to '+', so cos(a-b) gives cos(a)*cos(b) + sin(b)*sin(a).
    Tnode oper = generateMinusNode();
    
    Term term1 = right.getTerm(0);
    if(term1.getOperation() == Operation.MINUS) {
      oper = generatePlusNode();
      right.toggleTermSigns();
    }
    
    // Despite their names, sinX holds cos(x) and cosX holds sin(x) here, so the term reads
    // cos(x)*cos(y) -+ sin(y)*sin(x).
    Tnode sinX = new Tnode(ElementType.FUNCTION, "cos");
    sinX.addArgExpression(left);
    
    Tnode cosY = new Tnode(ElementType.FUNCTION, "cos");
    cosY.addArgExpression(right);
    
    Tnode sinY = new Tnode(ElementType.FUNCTION, "sin");
    sinY.addArgExpression(right);
    
    Tnode cosX = new Tnode(ElementType.FUNCTION, "sin");
    cosX.addArgExpression(left);
    
    Tnode star1 = generateStarNode();
    Tnode star2 = generateStarNode();

    Expression resExpr = new Expression();
    Term term = new Term(sinX);
    term.addElement(star1);
    term.addElement(cosY);
    term.addElement(oper);
    term.addElement(sinY);
    term.addElement(star2);
    term.addElement(cosX);
    
    resExpr.addTerm(term);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * <br/>Applies cos(x)*cos(y) - sin(x)*sin(y) = cos(x+y).
   * <br/>May not work in some cases.
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if the selected location is not found in the top expression.
   */
  public void doApplySinRule4OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode cosX = theSelectedNode;
    Tnode cosY = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    Expression argY = null;
    
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    if(pairs.size() == 2) {
      PairNodes pair1 = pairs.get(0);
      PairNodes pair2 = pairs.get(1);
      if(pair1.nodeOper.identifier.equals("*") && pair2.nodeOper.identifier.equals("*")) {
        if(pair1.nodeVal == cosX) {
          cosY = pair2.nodeVal;
        }
        else if(pair2.nodeVal == cosX) {
          cosY = pair1.nodeVal;
        }
      }
      else {
        return;
      }
    }
    else {
      return;
    }
    
    argY = cosY.getArgExpression(0);
    
    // The term holding both sin(y) and sin(x) is found by text, and the two must be in the same
    // term.
    String strNode = "sin(" + argY.toString() + ")";
    Term term1 = parentExpr.findTermConainingANode(strNode);
    strNode = "sin(" + argX.toString() + ")";
    Term term2 = parentExpr.findTermConainingANode(strNode);
    
    if(term1 == null || term2 == null) return;
    if(term1 != term2) return;
    
    pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    if(pairs.size() == 2) {
      parentExpr.removeTerm(parentTerm);
      parentExpr.removeTerm(term1);
      Expression xplusy = null;
      // A minus on the sin product means cos(x+y), a plus means cos(x-y). The node named sinXplusY
      // below is a cos node.
      if(term1.getOperation() == Operation.MINUS) {
        xplusy = argX.add(argY);
      }
      else {
        xplusy = argX.subtractBase(argY);
      }
      Tnode sinXplusY = new Tnode(ElementType.FUNCTION, "cos");
      sinXplusY.addArgExpression(xplusy);
      Term term = new Term(sinXplusY);
      parentExpr.addTerm(term);
      
    }
    else {
      return;
    }
  }

  /**
   * Applies sin(x) = 2*sin((x/2)) * cos((x/2)).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs when applying the rule.
   */
  public void doApplySinRule5OnSelection(Location selection) throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Expression twoExpr = makeExpression(two);
    
    // The halved argument is used for both sin and cos, so sin(x) becomes 2*sin(x/2)*cos(x/2).
    argExpr = argExpr.divideBase(twoExpr);
    
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode sinX = new Tnode(ElementType.FUNCTION, "sin");
    sinX.addArgExpression(argExpr);
    Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
    cosX.addArgExpression(argExpr);
    
    Tnode star1 = generateStarNode();
    Tnode star2 = generateStarNode();

    Expression resExpr = new Expression();
    Term term = new Term(two);
    term.addElement(star1);
    term.addElement(sinX);
    term.addElement(star2);
    term.addElement(cosX);
    
    resExpr.addTerm(term);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * Applies sin(x) * cos(x) = sin(2*x)/2 within the parent term.
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs when applying the rule.
   */
  public void doApplySinRule6OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode sinX = theSelectedNode;
    Tnode cosX = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    
    // The cos factor must have the same argument text and sit in the same term as the sin.
    String strNode = "cos(" + argX.toString() + ")";
    cosX = parentTerm.getNode(strNode);
    
    if(cosX == null) return;
    
    parentTerm.removeNode(sinX);
    parentTerm.removeNode(cosX);
    
    Expression sin2XExpr = new Expression();
    Term term = new Term();
    sin2XExpr.addTerm(term);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    
    Tnode star = generateStarNode();
    Tnode argXnode = new Tnode(ElementType.EXPRESSION, argX);
    
    term.addElement(two);
    term.addElement(star);
    term.addElement(argXnode);
    
    Tnode sin2X = new Tnode(ElementType.FUNCTION, "sin");
    sin2X.addArgExpression(sin2XExpr);
    
    // A star is added only if other factors remain, so the term never starts with '*'.
    // 3*sin(x)*cos(x) becomes 3*sin(2*x)/2 in value.
    if(!parentTerm.isEmpty()) {
      star = generateStarNode();
      parentTerm.addElement(star);
    }
    parentTerm.addElement(sin2X);
    Tnode slash = generateSlashNode();
    parentTerm.addElement(slash);
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    parentTerm.addElement(two);
    
  }

  /**
   * Applies cos(x) = cos^2(x/2) - sin^2(x/2).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs when applying the rule.
   */
  public void doApplySinRule7OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Expression twoExpr = makeExpression(two);
    
    // The argument is halved once and used for both squares: cos(x) becomes cos(x/2)^2 -
    // sin(x/2)^2.
    argExpr = argExpr.divideBase(twoExpr);
    
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
    cosX.addArgExpression(argExpr);
    
    Tnode cosSqrt = new Tnode(ElementType.FUNCTION, "^");
    cosSqrt.addFunctionArgument(cosX);
    cosSqrt.addFunctionArgument(two);
    
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode sinX = new Tnode(ElementType.FUNCTION, "sin");
    sinX.addArgExpression(argExpr);
    
    Tnode sinSqrt = new Tnode(ElementType.FUNCTION, "^");
    sinSqrt.addFunctionArgument(sinX);
    sinSqrt.addFunctionArgument(two);

    Expression resExpr = new Expression();
    Term termCos = new Term(cosSqrt);
    resExpr.addTerm(termCos);
    Term termSin = new Term(sinSqrt);
    termSin.setOperation(Operation.MINUS);
    resExpr.addTerm(termSin);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * Applies cos(x)^2 - sin(x)^2 = cos(2*x).
   * 
   * @param selection current selection and location.
   * @throws AnalyticCalcException if the rule cannot be applied.
   */
  public void doApplySinRule8OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.isPowerNode()) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;

    Tnode base = theSelectedNode.getBaseOfPowerNode();
    Tnode power = theSelectedNode.getPowerOfPowerNode();
    
    if(!base.type.equals(ElementType.FUNCTION)) return;
    if(!base.identifier.equals("cos")) return;
    
    // Only cos(x)^2 qualifies, with an exponent of exactly 2.
    if(!power.hasNumericalValue()) return;
    Double powerValue = power.getNumericalValue();
    if(powerValue.doubleValue() != 2.) return;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    // The cos square must stand alone in its term.
    if(!parentTerm.isOneFactorTerm()) return;
    
    Term cosXterm = parentTerm;
    Term sinXterm = null;
    Expression argX = base.getArgExpression(0);
    
    // The partner term is found by text, so it must print exactly as -sin(x)^2 with the same
    // argument text. Both terms are replaced by cos(2*x) at the end of the expression.
    String strTerm = "-sin(" + argX.toString() + ")^2";
    sinXterm = parentExpr.findTerm(strTerm);
    
    if(sinXterm == null) return;
    
    parentExpr.removeTerm(sinXterm);
    parentExpr.removeTerm(cosXterm);
    
    Expression cos2XExpr = new Expression();
    Term term = new Term();
    cos2XExpr.addTerm(term);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    
    Tnode star = generateStarNode();
    Tnode argXnode = new Tnode(ElementType.EXPRESSION, argX);
    
    term.addElement(two);
    term.addElement(star);
    term.addElement(argXnode);
    
    Tnode cos2X = new Tnode(ElementType.FUNCTION, "cos");
    cos2X.addArgExpression(cos2XExpr);
    
    Term newTerm = new Term(cos2X);
    parentExpr.addTerm(newTerm);
  }

  /**
   * Applies cos(x) = 2*cos^2(x/2) - 1.
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs while applying the rule.
   */
  public void doApplySinRule9OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Expression twoExpr = makeExpression(two);
    
    argExpr = argExpr.divideBase(twoExpr);
    
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
    cosX.addArgExpression(argExpr);
    
    Tnode cosSqrt = new Tnode(ElementType.FUNCTION, "^");
    cosSqrt.addFunctionArgument(cosX);
    cosSqrt.addFunctionArgument(two);
    
    Tnode one = generateNodeOne();
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode star = generateStarNode();
    
    Expression resExpr = new Expression();
    // The result reads cos(x/2)^2*2 - 1, with the factor 2 appended after the power.
    Term termCos = new Term(cosSqrt);
    resExpr.addTerm(termCos);
    termCos.addElement(star);
    termCos.addElement(two);
    Term termMinOne = new Term(one);
    termMinOne.setOperation(Operation.MINUS);
    resExpr.addTerm(termMinOne);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * Applies c*cos^2(x) - c/2 = c/2*cos(2*x).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs while applying the rule.
   */
  public void doApplySinRule10OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.isPowerNode()) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;

    Tnode base = theSelectedNode.getBaseOfPowerNode();
    Tnode power = theSelectedNode.getPowerOfPowerNode();
    
    if(!base.type.equals(ElementType.FUNCTION)) return;
    if(!base.identifier.equals("cos")) return;
    
    if(!power.hasNumericalValue()) return;
    Double powerValue = power.getNumericalValue();
    if(powerValue.doubleValue() != 2.) return;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    // The term must be c*cos(x)^2 with exactly two factors, where c has a numerical value.
    int factorsNumber = parentTerm.getNumberOfFactors();
    if(factorsNumber != 2) return;
    
    Tnode leftNode = parentTerm.getFactor(0);
    Tnode rightNode = parentTerm.getFactor(1);
    
    Tnode otherNode = leftNode;
    if(leftNode == theSelectedNode) {
      otherNode = rightNode;
    }
    
    if(otherNode.hasNumericalValue()) {
      Term toSearch = new Term(otherNode);
      toSearch.addElement(generateSlashNode());
      toSearch.addElement(new Tnode(ElementType.DOUBLE, new Double(2.)));

      toSearch.setOperation(Operation.MINUS);

      Expression expr = new Expression();
      expr.addTerm(toSearch);
      // The search term -c/2 is beautified first so that its text takes the form findTerm compares
      // against. For c = 3, the beautified text of -3/2 is searched for.
      expr.beautify(false);

      String strTerm = toSearch.toString();
      Term foundTerm = parentExpr.findTerm(strTerm);

      if (foundTerm == null)
        return;

      parentExpr.removeTerm(parentTerm);
      parentExpr.removeTerm(foundTerm);

      // The search term is reused: its sign is set to '+' and *cos((x)*2) is appended, giving
      // c/2*cos((x)*2).
      toSearch.setOperation(Operation.PLUS);
      toSearch.addElement(generateStarNode());
      Expression x = base.getArgExpression(0);
      Expression xtimestwo = generateExpression("(" + x.toString() + ")*2");

      Tnode cos2x = new Tnode(ElementType.FUNCTION, "cos");
      cos2x.addArgExpression(xtimestwo);
      toSearch.addElement(cos2x);

      parentExpr.addTerm(toSearch);
    }
  }

  /**
   * Applies cos(x) = 1 - 2*sin^2(x/2).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if error occurs while applying the rule
   */
  public void doApplySinRule11OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Expression argExpr = theSelectedNode.getArgExpression(0);
    
    Tnode two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Expression twoExpr = makeExpression(two);
    
    argExpr = argExpr.divideBase(twoExpr);
    
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode sinX = new Tnode(ElementType.FUNCTION, "sin");
    sinX.addArgExpression(argExpr);
    
    Tnode sinSqrt = new Tnode(ElementType.FUNCTION, "^");
    sinSqrt.addFunctionArgument(sinX);
    sinSqrt.addFunctionArgument(two);
    
    Tnode one = generateNodeOne();
    two = new Tnode(ElementType.DOUBLE, new Double(2.));
    Tnode star = generateStarNode();
    
    Expression resExpr = new Expression();
    // The result reads -sin(x/2)^2*2 + 1.
    Term termCos = new Term(sinSqrt);
    termCos.setOperation(Operation.MINUS);
    resExpr.addTerm(termCos);
    termCos.addElement(star);
    termCos.addElement(two);
    Term termPlusOne = new Term(one);
    resExpr.addTerm(termPlusOne);
    
    theSelectedNode.clearArgExpressions();
    theSelectedNode.type = ElementType.EXPRESSION;
    theSelectedNode.expression = resExpr;
  }

  /**
   * Applies -c*sin^2(x) + c/2 = c/2*cos(2*x).
   * 
   * @param selection current selection.
   * @throws AnalyticCalcException if an error occurs while applying the rule.
   */
  public void doApplySinRule12OnSelection(Location selection) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.isPowerNode()) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;

    Tnode base = theSelectedNode.getBaseOfPowerNode();
    Tnode power = theSelectedNode.getPowerOfPowerNode();
    
    if(!base.type.equals(ElementType.FUNCTION)) return;
    if(!base.identifier.equals("sin")) return;
    
    if(!power.hasNumericalValue()) return;
    Double powerValue = power.getNumericalValue();
    if(powerValue.doubleValue() != 2.) return;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    // Only a term with a minus sign, -c*sin(x)^2, qualifies.
    if(parentTerm.getOperation() == Operation.PLUS) return;
    
    int factorsNumber = parentTerm.getNumberOfFactors();
    if(factorsNumber != 2) return;
    
    Tnode leftNode = parentTerm.getFactor(0);
    Tnode rightNode = parentTerm.getFactor(1);
    
    Tnode otherNode = leftNode;
    if(leftNode == theSelectedNode) {
      otherNode = rightNode;
    }
    
    if(otherNode.hasNumericalValue()) {
      Term toSearch = new Term(otherNode);
      toSearch.addElement(generateSlashNode());
      toSearch.addElement(new Tnode(ElementType.DOUBLE, new Double(2.)));

      // Unlike rule 10, no sign is set on the search term c/2 before it is beautified and searched
      // for. It then becomes c/2*cos((x)*2).
      Expression expr = new Expression();
      expr.addTerm(toSearch);
      expr.beautify(false);

      String strTerm = toSearch.toString();
      Term foundTerm = parentExpr.findTerm(strTerm);

      if (foundTerm == null)
        return;

      parentExpr.removeTerm(parentTerm);
      parentExpr.removeTerm(foundTerm);

      toSearch.addElement(generateStarNode());
      Expression x = base.getArgExpression(0);
      Expression xtimestwo = generateExpression("(" + x.toString() + ")*2");

      Tnode cos2x = new Tnode(ElementType.FUNCTION, "cos");
      cos2x.addArgExpression(xtimestwo);
      toSearch.addElement(cos2x);

      parentExpr.addTerm(toSearch);
    }
  }

  /**
   * Rewrites sin(x)*cos(y) as sin(x+y) - sin(y)*cos(x) (version 0) 
   * or sin(x-y) + sin(y)*cos(x) (version 1).
   * 
   * @param selection current selection.
   * @param version if 0 then +, if 1 then -
   * @throws AnalyticCalcException if error occurs while applying the rule
   */
  public void doApplySinRule13OnSelection(Location selection, int version) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode sinX = theSelectedNode;
    Tnode cosY = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    Expression argY = null;
    
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    // The first cos factor joined by '*' is used as y. sin(x)*cos(y) becomes (sin(x+y) -
    // sin(y)*cos(x)) for version 0 or (sin(x-y) + sin(y)*cos(x)) for version 1.
    for(int k=0;k<pairs.size();k++) {
      PairNodes pair = pairs.get(k);
      if(pair.nodeOper.identifier.equals("*")) {
        if(pair.nodeVal.type.equals(ElementType.FUNCTION)) {
          if(pair.nodeVal.identifier.equals("cos")) {
            cosY = pair.nodeVal;
            argY = pair.nodeVal.getArgExpression(0);
            Expression result = new Expression();
            Expression xplusy = null;
            if(version == 0) {
              xplusy = argX.add(argY);
            }
            else if(version==1) {
              xplusy = argX.subtract(argY);
            }
            Tnode sinXplusY = new Tnode(ElementType.FUNCTION, "sin");
            sinXplusY.addArgExpression(xplusy);
            Term termSinXplusY = new Term(sinXplusY);
            result.addTerm(termSinXplusY);

            Term termSinYcosX = new Term();
            if (version == 0) {
              termSinYcosX.setOperation(Operation.MINUS);
            } else if (version == 1) {
              termSinYcosX.setOperation(Operation.PLUS);
            }
            Tnode sinY = new Tnode(ElementType.FUNCTION, "sin");
            sinY.addArgExpression(argY);
            termSinYcosX.addElement(sinY);
            Tnode star = generateStarNode();
            termSinYcosX.addElement(star);
            Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
            cosX.addArgExpression(argX);
            termSinYcosX.addElement(cosX);

            result.addTerm(termSinYcosX);
            Tnode resultNode = new Tnode(ElementType.EXPRESSION, result);
            
            // The bracket is appended before the two factors are removed. The loop stops after one
            // rewrite because pairs no longer matches the term.
            star = generateStarNode();
            parentTerm.addElement(star);
            parentTerm.addElement(resultNode);
            parentTerm.removeNode(sinX);
            parentTerm.removeNode(cosY);
            
            break;
          }
        }
      }
    }
  }

  /**
   * Rewrites cos(x)*cos(y) as cos(x+y) + sin(y)*sin(x) (version 0) 
   * or cos(x-y) - sin(y)*sin(x) (version 1).
   * 
   * @param selection current selection.
   * @param version if 0 then +, if 1 then -.
   * @throws AnalyticCalcException if error occurs while applying the rule
   */
  public void doApplySinRule14OnSelection(Location selection, int version) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("cos")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode cosX = theSelectedNode;
    Tnode cosY = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    Expression argY = null;
    
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    for(int k=0;k<pairs.size();k++) {
      PairNodes pair = pairs.get(k);
      // The selected cos is skipped by identity, so the partner is another cos factor. Version 0
      // gives cos(x+y) + sin(y)*sin(x); version 1 gives cos(x-y) - sin(y)*sin(x).
      if(pair.nodeVal != cosX) {
        if(pair.nodeOper.identifier.equals("*")) {
          if(pair.nodeVal.type.equals(ElementType.FUNCTION)) {
            if(pair.nodeVal.identifier.equals("cos")) {
              cosY = pair.nodeVal;
              argY = pair.nodeVal.getArgExpression(0);
              Expression result = new Expression();
              Expression xplusy = null;
              if(version == 0) {
                xplusy = argX.add(argY);
              }
              else if(version==1) {
                xplusy = argX.subtract(argY);
              }
              Tnode sinXplusY = new Tnode(ElementType.FUNCTION, "cos");
              sinXplusY.addArgExpression(xplusy);
              Term termSinXplusY = new Term(sinXplusY);
              result.addTerm(termSinXplusY);

              Term termSinYsinX = new Term();
              if (version == 0) {
                termSinYsinX.setOperation(Operation.PLUS);
              } else if (version == 1) {
                termSinYsinX.setOperation(Operation.MINUS);
              }
              Tnode sinY = new Tnode(ElementType.FUNCTION, "sin");
              sinY.addArgExpression(argY);
              termSinYsinX.addElement(sinY);
              Tnode star = generateStarNode();
              termSinYsinX.addElement(star);
              Tnode sinX = new Tnode(ElementType.FUNCTION, "sin");
              sinX.addArgExpression(argX);
              termSinYsinX.addElement(sinX);

              result.addTerm(termSinYsinX);
              Tnode resultNode = new Tnode(ElementType.EXPRESSION, result);
              
              star = generateStarNode();
              parentTerm.addElement(star);
              parentTerm.addElement(resultNode);
              parentTerm.removeNode(cosX);
              parentTerm.removeNode(cosY);
              
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Rewrites sin(x)*sin(y) as -cos(x+y) + cos(y)*cos(x) (version 0) 
   * or cos(x-y) - cos(y)*cos(x) (version 1).
   * 
   * @param selection current selection.
   * @param version if 0 then +, if 1 then -.
   * @throws AnalyticCalcException if error occurs while applying the rule
   */
  public void doApplySinRule15OnSelection(Location selection, int version) 
        throws AnalyticCalcException {
    Tnode theSelectedNode = extractNode(selection);
    if(theSelectedNode != null) {
      if(!theSelectedNode.type.equals(ElementType.FUNCTION)) return;
      if(!theSelectedNode.identifier.equals("sin")) return;
    }
    else {
      return;
    }
    
    Term parentTerm = null;
    Expression parentExpr = null;
    
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTrmLoc = selection.getParent();
      Location parentExprLoc = parentTrmLoc.getParent();
      parentTerm = (Term)parentTrmLoc.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.TERM) {
      Location parentExprLoc = selection.getParent();
      parentTerm = (Term)selection.getObject();
      parentExpr = (Expression)parentExprLoc.getObject();
    }
    else if(selection.getObjectType() == LocationType.EXPRESSION) {
      parentExpr = (Expression)selection.getObject();
      parentTerm = parentExpr.findTermConainingANode(theSelectedNode);
    }
    
    if(parentTerm == null || parentExpr == null) return;
    
    Tnode sinX = theSelectedNode;
    Tnode sinY = null;
    Expression argX = theSelectedNode.getArgExpression(0);
    Expression argY = null;
    
    ArrayList<PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
    for(int k=0;k<pairs.size();k++) {
      PairNodes pair = pairs.get(k);
      // The other sin factor becomes y. Version 0 gives -cos(x+y) + cos(y)*cos(x); version 1 gives
      // cos(x-y) - cos(y)*cos(x).
      if(pair.nodeVal != sinX) {
        if(pair.nodeOper.identifier.equals("*")) {
          if(pair.nodeVal.type.equals(ElementType.FUNCTION)) {
            if(pair.nodeVal.identifier.equals("sin")) {
              sinY = pair.nodeVal;
              argY = pair.nodeVal.getArgExpression(0);
              Expression result = new Expression();
              Expression xplusy = null;
              if(version == 0) {
                xplusy = argX.add(argY);
              }
              else if(version==1) {
                xplusy = argX.subtract(argY);
              }
              Tnode sinXplusY = new Tnode(ElementType.FUNCTION, "cos");
              sinXplusY.addArgExpression(xplusy);
              Term termSinXplusY = new Term(sinXplusY);
              result.addTerm(termSinXplusY);
              if (version == 0) {
                termSinXplusY.setOperation(Operation.MINUS);
              } else if (version == 1) {
                termSinXplusY.setOperation(Operation.PLUS);
              }

              Term termCosYcosX = new Term();
              if (version == 0) {
                termCosYcosX.setOperation(Operation.PLUS);
              } else if (version == 1) {
                termCosYcosX.setOperation(Operation.MINUS);
              }

              Tnode cosY = new Tnode(ElementType.FUNCTION, "cos");
              cosY.addArgExpression(argY);
              termCosYcosX.addElement(cosY);
              Tnode star = generateStarNode();
              termCosYcosX.addElement(star);
              Tnode cosX = new Tnode(ElementType.FUNCTION, "cos");
              cosX.addArgExpression(argX);
              termCosYcosX.addElement(cosX);

              result.addTerm(termCosYcosX);
              Tnode resultNode = new Tnode(ElementType.EXPRESSION, result);
              
              star = generateStarNode();
              parentTerm.addElement(star);
              parentTerm.addElement(resultNode);
              parentTerm.removeNode(sinX);
              parentTerm.removeNode(sinY);
              
              break;
            }
          }
        }
      }
    }
  }

  /**
   * <br/>Factors the given expression out of the selected expression: every term of the
   * selected expression is divided by the given expression and the resulting bracket is
   * multiplied by it.
   * 
   * @param selection selected expression or expression node.
   * @param strExpression the expression to be factored out, in string form.
   * @throws AnalyticCalcException if an error occurs in doing the operation.
   */
  public void consolidateExprFromExpr(Location selection, String strExpression) 
      throws AnalyticCalcException {
    
    Expression expression = null;
    if (selection.getObjectType() == LocationType.NODE
            || selection.getObjectType() == LocationType.FUNCTION) {
      Location parentTermLocation = selection.getParent();
      Term parentTerm = (Term) parentTermLocation.getObject();
      Tnode selNode = (Tnode) selection.getObject();
      if (selNode.type.equals(ElementType.EXPRESSION)) {
        expression = selNode.expression;
      }
    } 
    else if (selection.getObjectType() == LocationType.EXPRESSION) {
      expression = (Expression) selection.getObject();
    }
    
    if(expression == null) return;
    
    Expression operand = generateExpression(strExpression);
    Tnode operandNode = new Tnode(ElementType.EXPRESSION, operand);
    
    // Each term gets /(operand) appended, and the bracket is then multiplied by the operand. a+b
    // with c becomes (a/(c) + b/(c))*(c), which has the same value.
    Expression newExpr = new Expression();
    for(Term term:expression.getExpressionTerms()) {
      Tnode slash = generateSlashNode();
      // Each term gets its own clone, so no node is shared between terms. The original operandNode
      // is used once, as the final factor.
      Tnode oper = operandNode.clone();
      term.addElement(slash);
      term.addElement(oper);
      newExpr.addTerm(term);
    }
    Tnode exprNode = new Tnode(ElementType.EXPRESSION, newExpr);
    Term term = new Term(exprNode);
    term.addElement(generateStarNode());
    term.addElement(operandNode);
    
    expression.clear();
    expression.addTerm(term);
  }

  /**
   * Rewrites log(x^y) as y*log(x).
   * 
   * @param theLogNode - log function node
   */
  private void processLog3Node(Tnode theLogNode) {
    // Only log of a single power node is rewritten, with log(x^y) becoming (y)*log(x). Anything
    // else is left unchanged.
    Expression argExpression = theLogNode.getArgExpressions().get(0);
    if (argExpression.isEmpty()) return;
    if (!argExpression.isOneTermExpression()) return;
    Term term = argExpression.getTerm(0);
    Expression baseExpr = new Expression();
    Expression powerExpr = new Expression();
    if(term.isOneVariableTerm() && term.getElement(0).isPowerNode()) {
      Tnode powerNode = term.getElement(0);
      Tnode base = powerNode.getBaseOfPowerNode();
      Tnode power = powerNode.getPowerOfPowerNode();
      baseExpr = makeExpression(base);
      powerExpr = makeExpression(power);
    }
    else {
      return;
    }
    
    if(baseExpr.isEmpty() || powerExpr.isEmpty()) return;
    
    Tnode powerExprNode = new Tnode(ElementType.EXPRESSION, powerExpr);
    Tnode star = generateStarNode();
    Tnode logNode = new Tnode(ElementType.FUNCTION, "log");
    logNode.addArgExpression(baseExpr);
    
    Term newTerm = new Term(powerExprNode);
    newTerm.addElement(star);
    newTerm.addElement(logNode);
    
    Expression newExpr = new Expression();
    newExpr.addTerm(newTerm);
    (theLogNode).clear();
    (theLogNode).type = ElementType.EXPRESSION;
    (theLogNode).expression = newExpr;
  }
 
  /**
   * Combines the selected log term with another log term of the expression.
   * 
   * @param expression the input expression.
   * @param selectedTerm the selected term from which the log function can be extracted.
   * @param operation "+" or "-" operation which is to be applied.
   * @throws AnalyticCalcException if log function is not applied correctly.
   */
  private void processLog2Node(Expression expression, Term selectedTerm, String operation) 
      throws AnalyticCalcException {
    // The partner is the first other single-log term whose sign matches the operation: '+' for '+'
    // and '-' for '-'. log(a) + log(b) becomes log(a*b) and log(a) - log(b) becomes log(a/b). Both
    // terms are removed and the result is appended at the end; with no partner nothing changes.
    Term otherTerm = null;
    Operation oper = Operation.PLUS;
    if(operation.equals("-")) {
      oper = Operation.MINUS;
    }
    for(Term term:expression.getExpressionTerms()) {
      if(!term.isOneVariableTerm()) continue;
      Tnode theLogNode = term.getElement(0);
      
      if(term.getOperation() == oper && theLogNode.type.equals(ElementType.FUNCTION) && 
              theLogNode.identifier.equals("log") && term != selectedTerm) {
        otherTerm = term;
        break;
      }
    }
    if(otherTerm == null) return;

    expression.removeTerm(otherTerm);
    expression.removeTerm(selectedTerm);
    
    Tnode otherLogNode = otherTerm.getElement(0);
    Tnode selectedLogNode = selectedTerm.getElement(0);
    
    ArrayList<Expression> argOther = otherLogNode.getArgExpressions();
    ArrayList<Expression> argSelected = selectedLogNode.getArgExpressions();
    
    Expression operatedArg = null;
    if(operation.equals("+")) {
      operatedArg = argSelected.get(0).multiplyBase(argOther.get(0));
    }
    else if(operation.equals("-")) {
      operatedArg = argSelected.get(0).divideBase(argOther.get(0));
    }
    
    Tnode node = new Tnode(ElementType.FUNCTION, "log");
    node.addArgExpression(operatedArg);
    
    Term resTerm = new Term(node);
    expression.addTerm(resTerm);
  }

  /**
   * Splits term to sub-terms on the first occurrence of the operation in the term
   * 
   * @param term a term in an expression which is to be split across
   * @param operation which sign to look for in splitting the term
   * @param leftExpr out, receives the part before the operation.
   * @param rightExpr out, receives the part from the operation on.
   */
  @SuppressWarnings("unused")
  private void splitTerm(Term term, String operation, Expression leftExpr, Expression rightExpr) {
    Term leftTerm = new Term();
    Term rightTerm = new Term();
    ArrayList<PairNodes> leftPairs = new ArrayList<>();
    ArrayList<PairNodes> rightPairs = new ArrayList<>();
    
    ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
    if(pairs.isEmpty()) return;
    PairNodes pairLeft = null;
    PairNodes pairRight = null;
    
    boolean found = false;
    for(int k=1;k<pairs.size();k++) {
      pairLeft = pairs.get(k-1);
      pairRight = pairs.get(k);
      
      if(!found) {
        leftPairs.add(pairLeft);
        
        if(pairRight.nodeOper.identifier.equals(operation)) {
          found = true;
          if(k==pairs.size()-1) {
            rightPairs.add(pairRight);
          }
        }
        else {
          if(k==pairs.size()-1) {
            leftPairs.add(pairRight);
          }
        }
      }
      else {
        rightPairs.add(pairLeft);
        if(k==pairs.size()-1) {
          rightPairs.add(pairRight);
        }
      }
    }
    
    if(!rightPairs.isEmpty()) {
      PairNodes pair = rightPairs.get(0);
      pair.nodeOper.identifier = "*";
      rightTerm.addElementsFromArray(rightPairs);
      rightTerm.removeStarNodeInFront();
      rightExpr.addTerm(rightTerm);
    }
    
    if(!leftPairs.isEmpty()) {
      leftTerm.addElementsFromArray(leftPairs);
      leftTerm.removeStarNodeInFront();
      leftExpr.addTerm(leftTerm);
    }
  }

  /**
   * Splits the term on the last occurrence of the operation sign from the right.
   * 
   * @param term a term to be split. Not null.
   * @param operation the operation sign to consider
   * @param leftExpr out, buffer for the part before the sign, or empty o.w.
   * @param rightExpr out, buffer for the part from the sign on, or empty o.w.
   */
  private void splitTermOnLastOperation(Term term, String operation, Expression leftExpr, 
      Expression rightExpr) {
    // Pairs before the last matching operator go to leftExpr; that pair and everything after it go
    // to rightExpr. For a*b*c with '*' the parts are a*b and c. If the sign does not occur, both
    // outputs stay empty, which callers treat as no split.
    Term leftTerm = new Term();
    Term rightTerm = new Term();
    ArrayList<PairNodes> leftPairs = new ArrayList<>();
    ArrayList<PairNodes> rightPairs = new ArrayList<>();
    
    ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
    if(pairs.isEmpty()) return;
    
    boolean found = false;
    
    int index = -1;
    for(int k=pairs.size()-1;k>=0;k--) {
      PairNodes pair = pairs.get(k);
      if(pair.nodeOper.identifier.equals(operation)) {
        index = k;
        break;
      }
    }
    
    // When the match is the first pair, leftExpr stays empty, and callers then leave the term
    // unchanged.
    if(index != -1) {
      for(int k=0;k<pairs.size();k++) {
        PairNodes pair = pairs.get(k);
        if(k>=index) {
          rightPairs.add(pair);
        }
        else {
          leftPairs.add(pair);
        }
      }
    }
    else {
      return;
    }
    
    if(!rightPairs.isEmpty()) {
      PairNodes pair = rightPairs.get(0);
      // The split-off part gets '*' in front so that it starts as an ordinary leading factor,
      // whatever operator stood there before.
      pair.nodeOper.identifier = "*";
      rightTerm.addElementsFromArray(rightPairs);
      rightTerm.removeStarNodeInFront();
      rightExpr.addTerm(rightTerm);
    }
    
    if(!leftPairs.isEmpty()) {
      leftTerm.addElementsFromArray(leftPairs);
      leftTerm.removeStarNodeInFront();
      leftExpr.addTerm(leftTerm);
    }
  }
  
  /**
   * <br/>Raises the selected expression to the power of the other expression.
   * <br/>It is going to be a function with two arguments - base and power.
   * 
   * @param expression current expression
   * @param operand the power expression
   */
  public void expressionToThePower(Expression expression, Expression operand) {
    // The base is cloned before clear(). The expression object keeps its identity and ends up
    // holding the single term (base)^(operand), where operand is used as is.
    Expression baseExpr = expression.clone();
    Tnode base = new Tnode(ElementType.EXPRESSION, baseExpr);
    Tnode power = new Tnode(ElementType.EXPRESSION, operand);
    Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
    powerNode.addFunctionArgument(base);
    powerNode.addFunctionArgument(power);
    expression.clear();
    Term term = new Term(powerNode);
    expression.addTerm(term);
  }

  /**
   * <br/>Applies the operation to the two nodes and evaluates the result.
   *
   * @param n1 a node containing an expression or being a variable, function or a number.
   * @param n2 node operand.
   * @param operation "*" or "/".
   * @return resulting expression, or null if the operation is not a star or slash.
   * @throws AnalyticCalcException if the evaluation fails.
   */
  public Expression multiplyOrDivideExpNodes(Tnode n1, Tnode n2, String operation) 
      throws AnalyticCalcException {
    // Builds (left)op(right) as text and evaluates it with brackets forced open. For x and a+b
    // with '*' the text is (x)*(a+b), which is expanded. A node of any other type gives an empty
    // operand.
    if(!operation.equals("*") && !operation.equals("/")) return null;
   
    Expression rightOperand = new Expression();
    if(n2.type.equals(ElementType.IDENTIFIER)) {
      Term term = Term.makeTerm(n2);
      rightOperand.addTerm(term);
    }
    else if(n2.type.equals(ElementType.FUNCTION)) {
      Term term = Term.makeTerm(n2);
      rightOperand.addTerm(term);
    }
    else if(n2.type.equals(ElementType.NUMBER)) {
      Term term = Term.makeTerm(n2);
      rightOperand.addTerm(term);
    }
    else if(n2.type.equals(ElementType.EXPRESSION)) {
      rightOperand = n2.expression;
    }
    
    Expression leftOperand = new Expression();
    if(n1.type.equals(ElementType.IDENTIFIER)) {
      Term term = Term.makeTerm(n1);
      leftOperand.addTerm(term);
    }
    else if(n1.type.equals(ElementType.FUNCTION)) {
      Term term = Term.makeTerm(n1);
      leftOperand.addTerm(term);
    }
    else if(n1.type.equals(ElementType.NUMBER)) {
      Term term = Term.makeTerm(n1);
      leftOperand.addTerm(term);
    }
    else if(n1.type.equals(ElementType.EXPRESSION)) {
      leftOperand = n1.expression;
    }
    
    StringBuffer expString = new StringBuffer();
    expString.append("(").append(leftOperand.toString()).append(")")
              .append(operation).append("(")
              .append(rightOperand.toString()).append(")");
    
    // openBrackets is static and shared by every AnalyticCalc, so the previous setting is put back
    // after the evaluation.
    boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
    AnalyticCalc.setOpenBrackets(true);
    Expression resultExp = evaluateToNodes(expString.toString(), true);
    AnalyticCalc.setOpenBrackets(openBracketsSaved);
    
    return resultExp;
  }

  /**
   * <br/>Multiplies the expression of the node by the term.
   *
   * @param n1 the term operand.
   * @param n2 node operand, containing an expression.
   * @param operation the operation to be done.
   * @return resulting expression after the operation, or null if not applicable.
   * @throws AnalyticCalcException if an error occurs.
   */
  public Expression multiplyOrDivideExpNodes(Term n1, Tnode n2, String operation) 
      throws AnalyticCalcException {
    if(!n2.type.equals(ElementType.EXPRESSION))  return null;
    
    if(!operation.equals("*") && !operation.equals("/")) return null;
   
    Expression rightOperand = n2.expression;
    
    Expression resultExp = rightOperand.multiply(n1);
    
    return resultExp;
  }
  
  /**
   * Replaces all instances of the selected item with a new item. 
   * 
   * @param topExpressionOneSide top equation expression.
   * @param selectedLocation location of expression in the top expression which is to be replaced with a new name.
   * @param replacementText the new formula which will replace the selected one
   * @throws AnalyticCalcException if error occurs
   */
  public void replaceSelectedItemAllInstances(Expression topExpressionOneSide, 
      Location selectedLocation, String replacementText) 
      throws AnalyticCalcException {
    if (selectedLocation.getObjectType().equals(LocationType.EXPRESSION)) {
      // Matching is by printed text across the whole top expression, so every part that prints the
      // same way is replaced.
      Expression selExp = (Expression) selectedLocation.getObject();
      String strExpr = selExp.toString();
      
      topExpressionOneSide.traverseExpressionDeepReplaceExpressions(strExpr, replacementText);
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.NODE)
            || selectedLocation.getObjectType().equals(LocationType.FUNCTION)) {
      Tnode node = (Tnode) selectedLocation.getObject();
      // Operation nodes are never replaced.
      if(node.type.equals(ElementType.OPERATION)) {
        return;
      }
      
      String strNode = node.toString();
      
      topExpressionOneSide.traverseExpressionDeepReplaceNodes(strNode, replacementText);
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.TERM)) {
      Term selectedTerm = (Term) selectedLocation.getObject();
      String strTerm = selectedTerm.toString();
      topExpressionOneSide.traverseExpressionDeepReplaceTerms(strTerm, replacementText);
    }
  }
  
  /**
   * The method applies a replacement to the selected item e.g. expression, term
   * or node. The node or nodes which are selected are assumed to be components 
   * of an expression.
   * 
   * @param selectedLocation selected location.
   * @param replacementText the text of the replacing expression.
   * @throws AnalyticCalcException if an error occurs in doing the operation.
   */
  public void replaceSelectedItem(Location selectedLocation, String replacementText) 
      throws AnalyticCalcException {
    if (selectedLocation.getObjectType().equals(LocationType.EXPRESSION)) {
      Expression selExp = (Expression) selectedLocation.getObject();
      replaceExpressionWith(selExp, replacementText);
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.NODE)
            || selectedLocation.getObjectType().equals(LocationType.FUNCTION)) {
      Tnode node = (Tnode) selectedLocation.getObject();
      replaceNodeOrFunctionWith(node, replacementText);
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.TERM)) {
      Term selectedTerm = (Term) selectedLocation.getObject();
      replaceTermWith(selectedTerm, replacementText);
    }
    
  }

  /**
   * Replaces expression with some text representing another expression
   * 
   * @param expression expression to be replaced. Not null.
   * @param newExpression the new expression in string form. Not null.
   * @throws AnalyticCalcException if error occurs upon recognition.
   */
  public void replaceExpressionWith(Expression expression, String newExpression) 
      throws AnalyticCalcException {
    Expression genExpr = generateExpression(newExpression);
    expression.clear();
    expression.addTerms(genExpr.getExpressionTerms());
  }

  /**
   * Replacement of nodes/functions in terms of text
   * 
   * @param node node or function node
   * @param replacementText some text which is parsed to a node or expression
   * to be replaced with.
   * @throws AnalyticCalcException if an error occurs in recognition of 
   * the replacement text.
   */
  public void replaceNodeOrFunctionWith(Tnode node, String replacementText) 
      throws AnalyticCalcException {
    if (node.type.equals(ElementType.EXPRESSION)) {
      Expression selExp = node.expression;
      replaceExpressionWith(selExp, replacementText);
    } 
    else if (node.type.equals(ElementType.IDENTIFIER) || 
        node.type.equals(ElementType.FUNCTION) ||
        node.type.equals(ElementType.NUMBER)) {
      // The node is rewritten in place into a bracket, so its place in the parent term is kept.
      Expression newExpr = generateExpression(replacementText);
      node.clear();
      node.type = ElementType.EXPRESSION;
      node.expression = newExpr;
    }
    else if(node.isPowerNode()) {
      Expression newExpr = generateExpression(replacementText);
      node.clear();
      node.type = ElementType.EXPRESSION;
      node.expression = newExpr;
    }
  }
  
  /**
   * Replaces a term with string text
   * 
   * @param selectedTerm term which is to be replaced with text
   * @param replacementText some text
   * @throws AnalyticCalcException if recognition of the expression represented
   * with the text fails.
   */
  public void replaceTermWith(Term selectedTerm, String replacementText) 
      throws AnalyticCalcException {
    Expression newExpr = generateExpression(replacementText);
    // The whole term becomes one bracket holding the parsed text.
    Tnode node = new Tnode(ElementType.EXPRESSION, newExpr);
    selectedTerm.clear();
    selectedTerm.addElement(node);
  }

  /**
   * <br/>Generates a single term from the input expression.
   * <br/>If the input stringExpression contains plus or minus then it 
   * takes only the first term which is the one before the plus or minus.
   * 
   * @param stringExpression input term in string format.
   * @return the first term of the parsed expression
   * @throws AnalyticCalcException if recognizing the term fails
   */
  public Term generateTerm(String stringExpression) 
      throws AnalyticCalcException {
    Expression expression = parseToExpression(stringExpression);
    // Only the first term is returned, so for a+b the result is a.
    Term term = expression.getTerm(0);
    return term;
  }

  /**
   * Generates an expression from string input.
   * 
   * @param stringExpression input expression in string format.
   * @return output expression.
   * @throws AnalyticCalcException if recognizing the expression fails
   */
  public Expression generateExpression(String stringExpression) 
      throws AnalyticCalcException {
    Expression expression = parseToExpression(stringExpression);
    return expression;
  }

  /**
   * <br/>Generates an expression from a clone of the input tree 
   * node that is not an operation.
   *  
   * @param node input node.
   * @return output expression.
   */
  public Expression makeExpression(Tnode node) {
    // The node is cloned, so the new expression does not share it with the caller's tree.
    Term term = new Term(node.clone());
    Expression expression = new Expression();
    expression.addTerm(term);
    return expression;
  }

  /**
   * <br/>Generates an expression from the input term.
   * 
   * @param term input.
   * @return output expression.
   */
  public Expression makeExpression(Term term) {
    // Unlike makeExpression(Tnode), this overload does not clone the term.
    Expression expression = new Expression();
    expression.addTerm(term);
    return expression;
  }
  
  /**
   * Creates function node with two arguments - base and power.
   * 
   * @param exprBase base expression
   * @param exprPower power expression
   * @return function node
   */
  public Tnode makePowerNode(Expression exprBase, Expression exprPower) {
    Tnode node = new Tnode(ElementType.FUNCTION, "^");
    // Both arguments are clones of the input expressions.
    node.addFunctionArgument(exprBase.clone());
    node.addFunctionArgument(exprPower.clone());
    return node;
  }

  /**
   * <br/>If the expression is a one-term expression with plus operation and
   * that term is made of one node then it will return the node itself.
   * <br/>Otherwise it returns an expression node containing the expression
   * 
   * @param expression the input expression to be translated to Tnode.
   * @return the resulting node
   */
  public Tnode makeNodeFromExpression(Expression expression) {
    // Only a single-node term with '+' is unwrapped. A single node under '-' stays in a bracket so
    // that its sign is not lost.
    if(expression.isOneTermExpression()) {
      Term term = expression.getTerm(0);
      if(term.getElements().size() == 1) {
        if(term.getOperation().equals(Operation.PLUS)) {
          // The node from the expression is returned itself, not a copy.
          Tnode node = term.getElement(0);
          return node;
        }
      }
    }

    Tnode node = new Tnode(ElementType.EXPRESSION, "");
    node.setExpression(expression);
    return node;
  }

  /**
   * Creates a star node
   * 
   * @return new star node.
   */
  public Tnode generateStarNode() {
    return new Tnode(ElementType.OPERATION, "*");
  }

  /**
   * Creates a slash sign node
   * 
   * @return new slash node.
   */
  public Tnode generateSlashNode() {
    return new Tnode(ElementType.OPERATION, "/");
  }
  
  /**
   * Creates a plus sign node
   * 
   * @return new plus node.
   */
  public Tnode generatePlusNode() {
    return new Tnode(ElementType.OPERATION, "+");
  }
  
  /**
   * Creates minus sign node
   * 
   * @return new minus node.
   */
  public Tnode generateMinusNode() {
    return new Tnode(ElementType.OPERATION, "-");
  }

  /**
   * Creates node with value 1.
   * 
   * @return node with value 1.
   */
  public Tnode generateNodeOne() {
    return new Tnode(ElementType.DOUBLE, new Double(1));
  }

  /**
   * Creates node with value 0.
   * 
   * @return node value 0.
   */
  public Tnode generateNodeZero() {
    return new Tnode(ElementType.DOUBLE, new Double(0));
  }

  /**
   * <br/>Replaces every single alphabet letter in the string expression that has a mapping
   * in the string parameters with the corresponding string expression in brackets.
   * Letters without a mapping are kept unchanged.
   * 
   * @param stringExpression String expression to be processed. Not null.
   * @param stringParams Mapping between letters in the alphabet and respective expressions. Not null.
   * @return An altered string expression.
   */
  public String generateStringExpressionWithEmbeddedStrings(String stringExpression,
      Map<String, String> stringParams) {
    
    // Substitution works character by character. Keys longer than one letter never match, and each
    // letter of a longer word is looked up on its own, so the a in tan is replaced too. With a
    // mapped to x+1, the text ab+c becomes (x+1)b+c.
    StringBuffer buf = new StringBuffer();
    int length = stringExpression.length();
    
    for(int k=0;k<length;k++) {
      
      char ch = stringExpression.charAt(k);
      
      if(!isLetter(ch)) {
        buf.append(ch);
      }
      else {
        StringBuffer param = new StringBuffer();
        param.append(ch);
        String sParam = param.toString();
        String s = stringParams.get(sParam);
        if(s == null) {
          s = sParam;
          buf.append(s);
        }
        else {
          // The brackets keep the substituted expression together: with a mapped to x+1, 2*a gives
          // 2*(x+1), not 2*x+1.
          buf.append('(');
          buf.append(s);
          buf.append(')');
        }
      }
    }
    
    return buf.toString();
  }

  /**
   * @param ch the input character. 
   * @return true if the character belongs to a list of basic alphabet
   * characters of english
   * language.
   */
  private boolean isLetter(char ch) {
    // Only ASCII letters count. Digits, apostrophes and other letters are copied unchanged.
    if(ch >= 'a' && ch <= 'z' ||
        ch >='A' && ch <= 'Z') return true;
    
    return false;
  }

  /**
   * <br/>Simplifies fractions from the object Ratio. Simplifies the fraction to unreduceable fraction
   * <br/>For example 50/25 = 2 etc.
   * 
   * @param ratio A fraction object. Not null.
   * @return A new fraction object after simplification of the input one if applicable.
   */
  public Ratio simplifyDivision(Ratio ratio) {
    // Reduces an integral fraction by trying common divisors from the smaller value down to 2. For
    // 12/18, k = 6 divides both and gives 2/3. For 50/25, k = 25 gives 2/1.
    Double nom = ratio.nominator;
    Double denom = ratio.denominator;
    
    int nomInt = nom.intValue();
    int denomInt = denom.intValue();
    
    ArrayList<Integer> commonDivisors = new ArrayList<Integer>();
    Set<Integer> set = new HashSet<Integer>();
    
    //first check whether all are integers
    if(nom.doubleValue() - nomInt == 0. && 
        denom.doubleValue() - denomInt == 0.) {
      //continue dividing in cycle
    }
    else {
      // Any non-integral part, as in 2.5/4, leaves the ratio unchanged. So do values outside the
      // int range: intValue() clamps them and the difference is then not zero.
      return ratio; //no changes
    }
    
    // Only the smaller original value bounds the search. If it is below 2, as with 0/5 or a
    // negative part, the loop does not run and the input ratio is returned.
    int bigger = nomInt;
    int smaller = denomInt;
    if(bigger < smaller) {
      bigger = denomInt;
      smaller = nomInt;
    }

    // After dividing by k the loop keeps going downward on the reduced values, so any smaller
    // common divisors that remain are removed too.
    for(int k=smaller;k>1;k--) {
      if(nomInt % k == 0 && denomInt % k == 0) {
        commonDivisors.add(k);
        nomInt = nomInt / k;
        denomInt = denomInt / k;
      }
    }
    
    // A new Ratio is created only when something was divided out. Otherwise the very same object
    // is returned.
    if(!commonDivisors.isEmpty()) {
      nom = new Double(nomInt);
      denom = new Double(denomInt);
      Ratio newRatio = new Ratio(nom, denom);
      
      return newRatio;
    }
    
    return ratio;
  }

  /**
   * <br/>Creates a clone (deep copy) of the original branch.
   * <br/>The root of the clone can then be attached to an existing tree.
   * 
   * @param branchNode node of the branch.
   * @return Cloned branch which can be attached to an existing tree/
   */
  public Tnode cloneBranch(Tnode branchNode) {
    Tnode cloneBranchNode = branchNode.clone();
    cloneBranchTraverse(branchNode, cloneBranchNode);
    return cloneBranchNode;
  }

  /**
   * <br/>Recursive function to traverse the tree and clone the nodes through
   * the branch nodes.
   * 
   * @param branchNode original branch node.
   * @param cloneBranchNode cloned branch node.
   */
  private void cloneBranchTraverse(Tnode branchNode, Tnode cloneBranchNode) {
    int numChildren = branchNode.getNumChildren();
    for(int k=0;k<numChildren;k++) {
      Tnode childNode = branchNode.getChild(k);
      Tnode cloneChildNode = childNode.clone();
      // Each cloned child is linked to the cloned parent, so the copy forms a separate branch that
      // can be attached elsewhere.
      cloneChildNode.setParent(cloneBranchNode);
      cloneBranchNode.addChild(cloneChildNode);
      cloneBranchTraverse(childNode, cloneChildNode);
    }
  }

  /**
   * Checks whether supplied string text is only one identifier, made only of latin letters,
   * digits and apostrophes (for example x, y, cos, f').
   * 
   * @param text input text for analysis. Not null.
   * @return true if input text is only one pure identifier.
   * Otherwise returns false.
   */
  public boolean isSingleIdentifier(String text) {
    // An empty string passes, and so do digit-only strings such as 12, since no character is
    // rejected.
    boolean identifier = true;
    for(int k=0;k<text.length();k++) {
      char ch = text.charAt(k);
      
      if( !((ch>='A' && ch<='Z') || (ch >='a' && ch<='z') || 
                (ch>='0' && ch<='9') || ch=='\'') ) {
        identifier = false;
        break;
      }
    }
    return identifier;
  }

  /**
   * <br/>Parse polynomial where input string can have more than one variable, numbers and any arguments.
   * 
   * @param inputStringExpression input expression
   * @param variableName variable for which to do the parsing
   * @return a map of terms by the powers of the variable.
   * @throws AnalyticCalcException analytic calc exception
   */
  public Map<Integer, Term> parsePolynomialAnalytic(String inputStringExpression, String variableName) throws AnalyticCalcException {
    Map<Integer, Term> sum = null;
    
    Reader reader = new StringReader(inputStringExpression);
    if(polynomialParserAnalytic == null) {
      polynomialParserAnalytic = new PolynomialParserAnalytic(reader);
    }
    else {
      polynomialParserAnalytic.ReInit(reader);
    }
    try {
      sum = polynomialParserAnalytic.Expression(variableName);
    }
    catch (mathlib.polynomialParserAnalytic.ParseException e) {
      throw new AnalyticCalcException(e.getMessage());
    } catch (mathlib.beautifier.TokenMgrError e) {
      throw new AnalyticCalcException(e.getMessage());
    }
    
    return sum;
  }
  
  /**
   * Solving system of linear equations.
   * 
   * @param varNames comma separated list of variables for which the solution
   *        is to be found.
   * @param equations list of linear equations. 
   *        The number of equations needs to be equal to the number of variables.
   * @param frame GabyUIFrame.
   * @return resulting solution to the system in matrix object. 
   *        Null means some error has occurred.
   * @throws AnalyticCalcException analytic calculator exception.
   */
  public Matrix SolveSystemLinearEquation(String varNames, ArrayList<String> equations,
        GabyUIFrame frame) throws AnalyticCalcException {
    
    // Each equation is an expression taken as equal to zero. A term that holds a variable as a '*'
    // factor adds to that variable's coefficient; every other term goes into the line's constant.
    // For 2*x + 3*y - 5 with variables x,y the row is [2, 3] and the right-hand side is 5.
    String[] variableNames = varNames.split(",");
    // The names are split on commas exactly as written. A space after a comma becomes part of the
    // next name, which then matches nothing.
    if(equations.isEmpty()) return null;

    ArrayList<Expression> lineExpressions = new ArrayList<>();
    
    for(String line:equations) {
      Expression expression = null;
      try {
        // A line that cannot be parsed makes the whole call return null instead of throwing.
        expression = generateExpression(line);
      } catch (AnalyticCalcException e) {
        e.printStackTrace();
        return null;
      }
      lineExpressions.add(expression);
    }
    
    ArrayList<Expression> constants = new ArrayList<>();  //the sum of all constants on each line
    ArrayList<Map<String, Expression>> allCoefficients = new ArrayList<>();
    
    for(Expression line:lineExpressions) {
      Map<String, Expression> varCoeffisients = new TreeMap<String, Expression>();
      allCoefficients.add(varCoeffisients);
      for(String varName:variableNames) {
        // Every variable starts at coefficient 0 on every line, so a variable absent from a line
        // still has an entry for the matrix.
        Expression newExp = generateExpression("0");
        varCoeffisients.put(varName, newExp);
      }
      
      Expression constantExpressionForLine = generateExpression("0");
      constants.add(constantExpressionForLine);
      
      ArrayList<Term> terms = line.getExpressionTerms();
      
      Map<String, Term> mapTerms = new TreeMap<>();
      for(Term term:terms) {
        ArrayList<PairNodes> pairs = term.makePairNodesArray(term.getElements());
        // pairsCopy is a second pair list built from the same elements. The variable factor is
        // removed from it, and what is left becomes the coefficient.
        ArrayList<PairNodes> pairsCopy = term.makePairNodesArray(term.getElements());
        boolean found = false;
        String varNameFound = "";
        for(int p=0;p<pairs.size();p++) {
          PairNodes pair = pairs.get(p);
          // Maps index p of the full list into pairsCopy, which shrinks by one for each removed
          // pair. After one removal, index p maps to p - 1.
          PairNodes pairCopy = pairsCopy.get(p - (pairs.size() - pairsCopy.size()));
          
          int numberVarFound = 0;
          if(pair.nodeOper.identifier.equals("*")) {
            if(pair.nodeVal.type.equals(ElementType.IDENTIFIER)) {
              for(String varName:variableNames) { 
                if(pair.nodeVal.identifier.equals(varName)) {
                  ++numberVarFound;
                }
              }
              // More than one match can only happen when the same name is listed twice in
              // varNames. The user is shown a message and null is returned.
              if(numberVarFound > 1) {
                JOptionPaneColor.showMessageDialog(frame, "Energy separation error", "Cannot produce diagram.");
                return null;
              }
              else if(numberVarFound == 1) {
                for(String varName:variableNames) { 
                  if(pair.nodeVal.identifier.equals(varName)) {
                    found = true;
                    varNameFound = varName;
                    pairsCopy.remove(pairCopy);
                    break;
                  }
                }
              }
            }
          }
        }
        
        if(found) {
          Term newTerm = new Term();
          newTerm.setOperation(term.getOperation());
          if(!pairsCopy.isEmpty()) {
            newTerm.addElementsFromArray(pairsCopy);
            newTerm.removeStarNodeInFront();
          }
          else {
            // A bare variable such as x has no other factor, so its coefficient is 1.
            Tnode nodeOne = generateNodeOne();
            newTerm.addElement(nodeOne);
          }
          // Coefficients accumulate on top of the initial 0, so x + 2*x on one line gives x a
          // coefficient worth 3.
          Expression exp = varCoeffisients.get(varNameFound);
          
          exp.addTerm(newTerm);
        }
        else {
          Term newTerm = new Term();
          newTerm.setOperation(term.getOperation());
          if(!pairsCopy.isEmpty()) {
            newTerm.addElementsFromArray(pairsCopy);
            newTerm.removeStarNodeInFront();
          }
          else {
            // Only an empty term reaches this branch, and it adds 0 to the constant.
            Tnode zero = generateNodeZero();
            newTerm.addElement(zero);
          }
          constantExpressionForLine.addTerm(newTerm);
        }
      }
    }

    int numberCoeffs = variableNames.length;
    
    // Row n is equation n and column k is variable k, so only the first variableNames.length
    // equations are read into A.
    String[][] coeffs = new String[numberCoeffs][numberCoeffs];
    for(int k=0;k<numberCoeffs;k++) {
      String varname = variableNames[k];
      for(int n=0;n<numberCoeffs;n++) {
        Map<String, Expression> lineInfo = allCoefficients.get(n);
        Expression coeffExp = lineInfo.get(varname);
        coeffs[n][k] = coeffExp.toString();
      }
    }
    
    String[][] consts = new String[numberCoeffs][1];
    for(int k=0;k<constants.size();k++) {
      Expression exp = constants.get(k);
      
      // The constants move to the right-hand side of A*X = B, so each one is negated. A line
      // constant of -5 gives 5.
      String str = "(" + exp.toString() + ") * (-1)";
      exp = evaluateToNodes(str);
      consts[k][0] = exp.toString();
    }
    
    Matrix A = Matrix.constructMatrix(coeffs);
    Matrix B = Matrix.constructMatrix(consts);
    
    SystemEquations systemEquations = new SystemEquations(A, B);
    
    Matrix X = systemEquations.solve();
    X.beautify();
    
    return X; 
  }

  /**
   * Static, so function definitions are shared by all instances.
   */
  private static Map<String, Tnode> functionsDefinitions = new HashMap<>();

  /**
   * Define a new formula in this class using function arguments from the list of argument names.
   * 
   * @param functionName the name of the new formula.
   * @param argNames argument function names.
   * @param expBody body of the function.
   * @throws AnalyticCalcException if defining the function fails.
   */
  public void defineFunction(String functionName, ArrayList<String> argNames, String expBody) throws AnalyticCalcException {
    Tnode node = functionsDefinitions.get(functionName);
    if(node != null) {
      functionsDefinitions.remove(node);
    }
    Expression funcBody = evaluateToNodes(expBody);
    Tnode func = new Tnode(ElementType.FUNCTION, functionName);
    for(String argName:argNames) {
      Tnode argNameNode = new Tnode(ElementType.IDENTIFIER, argName);
      func.addFunctionArgument(argNameNode);
    }
    func.functionBody = funcBody;
    // put replaces any earlier definition with the same name. The arguments are kept as identifier
    // nodes in the given order.
    functionsDefinitions.put(functionName, func);
  }

  /**
   * Getting the function definition.
   * 
   * @param functionName formula name under consideration. Not null.
   * @return function definition node.
   */
  public Tnode getFunctionDefinition(String functionName) {
    // Returns null when no function of that name has been defined.
    Tnode node = functionsDefinitions.get(functionName);
    return node;
  }

  /**
   * Converts the selection to a string representation.
   * 
   * @param selectedLocation selected location.
   * @return string representation of the selected location.
   */
  public String selectionToString(Location selectedLocation) {
    if (selectedLocation.getObjectType().equals(LocationType.EXPRESSION)) {
      Expression selExp = (Expression) selectedLocation.getObject();
      String strExpr = selExp.toString();
      
      return strExpr;
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.NODE)
            || selectedLocation.getObjectType().equals(LocationType.FUNCTION)) {
      Tnode node = (Tnode) selectedLocation.getObject();
      String strNode = node.toString();
      return strNode;
    } 
    else if (selectedLocation.getObjectType().equals(LocationType.TERM)) {
      Term selectedTerm = (Term) selectedLocation.getObject();
      String strTerm = selectedTerm.toString();
      return strTerm;
    }
    
    // Other location types, such as IDENTIFIER or NUMBER, give null.
    return null;
  }
  
  private StringBuffer printResult(ArrayList<ArrayList<Tnode>> sum) {
    StringBuffer strBuf = new StringBuffer();
    
    for(ArrayList<Tnode> multi:sum) {
      for(Tnode node:multi) {
        String value = node.toString();
        strBuf.append(value);
      }
    }
    return strBuf;
  }
  
}
