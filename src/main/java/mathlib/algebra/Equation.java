package mathlib.algebra;

import java.util.ArrayList;
import java.util.Iterator;

import mathlib.algebra.Element.ElementType;
import mathlib.algebra.Term.Operation;
import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Location;
import mathlib.calculator.Location.LocationType;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

/** Class Equation. Represents an equation in symbolic form. 
 * Has a left Expression and a right Expression.
 *
 */
public class Equation {

	/** Left side of the equation. */
	private Expression leftExpression = new Expression();

	/** Right side of the equation. */
	private Expression rightExpression = new Expression();

	/** Calculator to use. */
	private AnalyticCalc calc = new AnalyticCalc();

	/** Returns the left Expression of the equation.
	 * @return the left expression of the equation
	 */
	public Expression getLeftExpression() {
		return leftExpression;
	}

	/** Returns the right Expression of the equation.
	 * @return the right expression of the equation
	 */
	public Expression getRightExpression() {
		return rightExpression;
	}

	Tnode leftImplicitNode  = null;
	Tnode rightImplicitNode = null;
	Tnode implicitNode      = null;
		
	// expressionPartX stores whatever left and right expression parts contain x
	Expression expressionPartX = new Expression();
	
	// expressionPartNoX stores whatever left and right expression parts do not contain x
	Expression expressionPartNoX = new Expression();


	/** Constructs an empty equation. */
	public Equation() {
	}

	/** Constructs an equation from two expressions.
	 * @param left the Expression on the left side of the equation
	 * @param right the Expression on the right side of the equation
	 */
	public Equation(Expression left, Expression right) {
		// The given Expression objects are stored by reference, so later changes made through the
		// caller's references also change this equation.
		leftExpression = left;
		rightExpression = right;
	}

	/** Constructs an equation from two expressions in string form.
	 * @param left the Expression on the left side of the equation, in string form
	 * @param right the Expression on the right side of the equation, in string form
	 * @throws AnalyticCalcException
	 */
	public Equation(String left, String right) throws AnalyticCalcException {
		// Each side is parsed separately; an AnalyticCalcException from either side leaves the
		// construction unfinished.
		leftExpression = calc.generateExpression(left);
		rightExpression = calc.generateExpression(right);

	}

	// x + 2 = 3
	// x*a + b*x + 3*a = 1 + 3
	//  a*x + x(b + 3a) = 1 + 3    (x*a is OK, a*x is not OK)
	//  x*(a + b + 3a)  = 1 + 3
	//  x = 1/(a + b + 3a)  (after evaluating the calc, parenthesis are added automatically)
	
	/** Brings to isolation a specific term containing x.
	 * Works on both sides. Brings a resulted Term to the left side.
	 * Leaves out of the left Expression whatever containing x.
	 * The x term on the left side is extracted.
	 * Pushes all terms not containing x on the right side of the equation.
	 * If no Term containing x on either side, does nothing.
	 * @param x the specific Identifier contained in a Term
	 * @throws AnalyticCalcException
	 */
	public void factorNodeOnLeft(String x) throws AnalyticCalcException {

		// These fields persist between calls; they are reset here and then fully reassigned by
		// factorHelper.
		expressionPartX = new Expression();
		expressionPartNoX = new Expression();

		factorHelper(x);

		// Now, let's see if x has a degree different than 1 in the left expression
		Term foundTerm = null;
		Term.PairNodes foundPair = null;

		// let's look at all the terms containing x
		for (Term term : expressionPartX.getExpressionTerms()) {
			// find the first node that contains the identifier
			Term.PairNodes pair = term.getFirstDependenceNode(x);
			// Only the first term yielding a pair decides which node is factored; later x terms
			// are not examined.
			if (pair != null) {
				foundTerm = term;
				foundPair = pair;
				break;
			}
		}

		// If there is no node that can be called on top, do not do anything
		if (foundTerm == null) {
			// No term gave a dependence node, so the equation is left as it was.
			return;
		}

		Tnode factorNode = foundPair.nodeVal;
		Term termPartXExplicit = new Term();
		termPartXExplicit.addElement(factorNode);
		Expression expressionPartXExplicit = Expression.makeExpression(termPartXExplicit);

		// From here expressionPartX holds the cofactor that multiplies factorNode: dividing partX
		// by the one-node expression of factorNode leaves, for -7*x - 2*x and factorNode x, the
		// cofactor -7 - 2 (up to the calculator's own simplification).
		expressionPartX = expressionPartX.divide(expressionPartXExplicit);


		// is this factorNode a function, or negation
		if (factorNode.type.equals(Element.ElementType.FUNCTION)) {
			// is a function
			// deal with power node
			if (!"^".equals(factorNode.identifier)) {

				// Dividing the no-x side by the cofactor leaves factorNode alone on the left. For
				// example, 2*exp(u) = c becomes exp(u) = c/2 before the inverse function is
				// applied.
				expressionPartNoX = expressionPartNoX.divide(expressionPartX);

				// deal with any function or negation
				
				// get the argument of the function as expression
				Expression expArgument = factorNode.getArgExpression(0);

				String inverseFunc = factorNode.getInverseFunction(factorNode.identifier);
				if (inverseFunc != null) {
					// Every "@" in the inverse-function template is replaced by the whole no-x
					// side, wrapped in parentheses. This way a multi-term side becomes one
					// argument instead of being split by operator precedence. replaceAll treats
					// both the pattern and the replacement by java.util.regex rules.
					String inverseFuncRepl = inverseFunc.replaceAll("@", "(" + expressionPartNoX.toString().toString() + ")");
					rightExpression = calc.evaluateToNodes(inverseFuncRepl);
					// The left side becomes the function's first argument only when an inverse
					// exists; a null inverse leaves both sides of the equation as they were.
					leftExpression = expArgument;
				}
				
			} else {
				Tnode base = factorNode.getBaseOfPowerNode();
				Tnode power = factorNode.getPowerOfPowerNode();
				
				// With x in both base and exponent there is no closed isolation. Returning here
				// leaves both sides of the equation untouched, but expressionPartX and
				// expressionPartNoX keep the values computed above.
				if (base.containsIdentifier(x) && power.containsIdentifier(x)) {
					return;
				} else if (base.containsIdentifier(x) && (!power.containsIdentifier(x)) ) {
					// we need to identify other nodes not containing x and put them in NoExpression part
					expressionPartNoX = expressionPartNoX.divide(expressionPartX);

					Expression expBase = new Expression();
					Term term = new Term(base);
					expBase.addTerm(term);
					leftExpression = expBase;

					Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
					powerNode.addFunctionArgument( new Tnode (ElementType.EXPRESSION, expressionPartNoX));

					// Solves base^power = R as base = R^(1/power). The power is parenthesised so
					// that a compound exponent stays whole, e.g. x^(n+1) = c gives x = c^(1/(n+1))
					// rather than c^(1/n+1).
					String strPower = "1/(" + power.toString() + ")";
					powerNode.addFunctionArgument(new Tnode(ElementType.EXPRESSION, calc.evaluateToNodes(strPower)));

					Expression expPower = new Expression();
					Term termPower = new Term(powerNode);
					expPower.addTerm(termPower);
					rightExpression = expPower;

				} else if (!base.containsIdentifier(x) && (power.containsIdentifier(x)) ) {
					// this is the tricky case
					
					// we need to factor out other nodes not containing x
					if (expressionPartX.getExpressionTerms().size() != 1)
						return;
					
					// Only a single x term reaches this point. Its other factors can be divided
					// out as one cofactor, which is not possible once several x terms are summed.
					Term termPartX = expressionPartX.getTerm(0);
					// Removing the power node leaves the term's other factors, e.g. the 2 in
					// 2*a^x. Dividing by them gives a^x = b/2 before the logarithm is taken.
					termPartX.removeNode(factorNode); 	// this might get complicated
					Expression expPartXNoX = Expression.makeExpression(termPartX);
					expressionPartNoX = expressionPartNoX.divide( expPartXNoX );
					
					expressionPartNoX.postBeautify(false);
					expressionPartX = Expression.makeExpression(factorNode);  // replace expressionPartX with ^ node

					Expression expPower = new Expression();
					Term term = new Term(power);
					expPower.addTerm(term);
					leftExpression = expPower;  // power 
					
					// Solves base^power = R as power = log(R)/log(base), e.g. 2^x = 8 gives x =
					// log(8)/log(2) = 3. Both operands are parenthesised, so compound sides stay
					// whole.
					String right = "log(" + expressionPartNoX.toString() + ")/log(" + base.toString() + ")";
					rightExpression = calc.evaluateToNodes(right);

				}
			}

		} else {
			// we are dealing with some use of operations
			// simpler at this point: factor out the top element and return
			// Now, factoring out expressionPartXExplicit and cleanly refine expressionPartNoX and expressionPartX
			// The following works when dealing with explicit x
			expressionPartNoX = expressionPartNoX.divide(expressionPartX);

			// In this branch factorNode is not a function, so the left side is rebuilt as the bare
			// identifier and the whole cofactor has already been moved into the right side by the
			// division above.
			leftExpression = createIdentifierExpression(x);
			rightExpression = expressionPartNoX;

		}

	}

	/** Helper used by factorNodeOnLeft.
	 * @param x the specific Identifier contained in a Term
	 * @throws AnalyticCalcException
	 */
	private void factorHelper(String x) throws AnalyticCalcException {
		
		// Let's consider all the terms in the left that contain x
		expressionPartX = leftExpression.groupTermsContain(x);
		expressionPartNoX = leftExpression.groupTermsDoNotContain(x);

		Expression rightExpressionPartX = new Expression();
		Expression rightExpressionPartNoX = new Expression();

		// Let's consider all the terms in the right that contain x
		rightExpressionPartX = rightExpression.groupTermsContain(x);
		// Together with the sign toggles below, this rearranges left = right into expressionPartX
		// = expressionPartNoX. Terms with x stay left and right-side x terms come over negated.
		// Terms without x go right and left-side ones go over negated. Example: 2*a*b + 3*c*a =
		// 7*x + 3*b + 2*x gives -7*x - 2*x = -2*a*b - 3*c*a + 3*b.
		rightExpressionPartNoX = rightExpression.groupTermsDoNotContain(x);

		// Now we push these two right expression in the left expression
		if (rightExpressionPartX != null) {
			// swap signs
			rightExpressionPartX.toggleTermSigns();
			expressionPartX = expressionPartX.add(rightExpressionPartX);
			expressionPartX.postBeautify(false);
		}

		// The left part's signs are toggled only inside this branch, so negating the left no-x
		// terms depends on the right no-x part being non-null.
		if (rightExpressionPartNoX != null) {
			// swap signs of the left part, which moves to the right side
			expressionPartNoX.toggleTermSigns();
			expressionPartNoX = expressionPartNoX.add(rightExpressionPartNoX);
			expressionPartNoX.postBeautify(false);					
		}

	}

	/** Moves a term from the left side of the equation on the right side of the equation.
	 * Accomplishes this by reversing the sign of the Term.
	 * @param termIndex the position in the Expression where the Term is
	 */
	public void factorLeftTerm(int termIndex) {

		// An index at or beyond the term count does nothing; a negative index is not guarded and
		// reaches ArrayList.get.
		if (leftExpression.getExpressionTerms().size() > termIndex) {

			Term term = leftExpression.getExpressionTerms().get(termIndex);
			leftExpression.getExpressionTerms().remove(term);
			// Moving terms across the equals sign flips their signs. For example, a + b = c with
			// index 1 gives b = c - a.
			leftExpression.toggleTermSigns();
			rightExpression = rightExpression.add(leftExpression);
			leftExpression = new Expression();
			leftExpression.addTerm(term);

			// at this point, the left expression has exactly one term.
			// if this term has '-' sign, convert it to (+)
			// correspondingly, toggle signs on right expression
			if (term.getOperation() == Term.Operation.MINUS) {
				// The lone left term is kept positive by negating both sides: -b = c - a becomes b
				// = -c + a.
				term.togleOperationSign();
				rightExpression.toggleTermSigns();;
			}
		}

	}

	/** Moves a term from the right side of the equation on the left side of the equation.
	 * Accomplishes this by reversing the sign of the Term.
	 * @param termIndex the position in the Expression where the Term is
	 */

	public void factorRightTerm(int termIndex) {

		if (rightExpression.getExpressionTerms().size() > termIndex) {

			Term term = rightExpression.getExpressionTerms().get(termIndex);
			rightExpression.getExpressionTerms().remove(term);
			rightExpression.toggleTermSigns();
			leftExpression = leftExpression.add(rightExpression);
			rightExpression = new Expression();
			rightExpression.addTerm(term);

			// at this point, the right expression has exactly one term.
			// if this term has '-' sign, convert it to (+)
			// correspondingly, toggle signs on left expression
			if (term.getOperation() == Term.Operation.MINUS) {
				term.togleOperationSign();
				leftExpression.toggleTermSigns();;
			}
		}

	}

	/** Walks up from a node location until it reaches the enclosing expression.
	 * Does not modify the equation.
	 * @param nodeLocation the location of the node
	 * @param funcArgument the argument of the function (unused)
	 */
	public void factorNodeOnLeftDeep(Location nodeLocation, Expression funcArgument) {
				
		boolean gotIt = false;
		Location location = nodeLocation;
		
		while (true) {
			if (location.getObjectType() == LocationType.EXPRESSION) {
				Location parent = location.getParent();
				if (parent.getObject() != null) {
					gotIt = true;
				}
				
				break;
			}
			location = location.getParent();
		}
		
	}

	/** Gets a specific Node and factors it on the left side.
	 * If the node belongs to a term on the right side, also modifies the left side.
	 * Does nothing if it does not find it.
	 * @param node the node to factor
	 * @param operationNode multiply or divide (unused)
	 * @throws AnalyticCalcException
	 */
	public void factorNodeOnLeft(Tnode node, Tnode operationNode) throws AnalyticCalcException {

		Term termContainingTheNode = null;

		// check first if the term is in the left expression
		int termIndex = leftExpression.findTermIndexContainingANode(node);
		
		// the node is on the left side
		if (termIndex != -1) {
			termContainingTheNode = leftExpression.getTerm(termIndex);
		
			// The node is looked up again by its string form, so the node actually held in the
			// term is the one removed and kept. The argument itself may be a different object.
			Tnode theRealnode = termContainingTheNode.getNode(node.toString());

			// Every other left term moves right with its sign flipped, giving termWithNode = right
			// - others.
			for (int k = 0; k < leftExpression.getExpressionTerms().size(); k++) {
				Term term = leftExpression.getExpressionTerms().get(k);
				if (k != termIndex) {
					term.togleOperationSign();
					rightExpression.addTerm(term);
				}
			}
			
			Term term = leftExpression.getTerm(termIndex);
			term.removeNode(theRealnode);
			
			Expression expression = new Expression();
			expression.addTerm(term);
			// The selected term minus its node is its cofactor, and it divides the right side: 2*x
			// + a = c gives x = (c - a)/2.
			rightExpression = rightExpression.divide(expression);

			// clear the left expression
			leftExpression = new Expression();
			leftExpression.addTerm(new Term(theRealnode));

			return;
		}			

		// node is not on the left side, check if on the right side
		termIndex = rightExpression.findTermIndexContainingANode(node);
		if (termIndex == -1)
			return;

		termContainingTheNode = rightExpression.getTerm(termIndex);

		Tnode theRealnode = termContainingTheNode.getNode(node.toString());

		// factorRightTerm leaves only the selected term on the right, which is why index 0 is read
		// next.
		factorRightTerm(termIndex);

		Term term = rightExpression.getTerm(0);
		term.removeNode(theRealnode);
		Expression expression = new Expression();
		expression.addTerm(term);
		// The cofactor divides the left side, and the right side becomes the node alone. For
		// example, c = 2*x + a gives (c - a)/2 = x.
		leftExpression = leftExpression.divide(expression);
		rightExpression = new Expression();
		rightExpression.addTerm(new Term(theRealnode));

	}

	/** Factors a function on the left side.
	 * Replaces the left side with the argument of the function
	 * and applies the inverse function to the right side.
	 * Power nodes and functions without a known inverse are left unchanged.
	 * @param factorNode the node to factor on the left side
	 * @throws AnalyticCalcException
	 */
	public void factorNodeOnLeftFunc(Tnode factorNode) throws AnalyticCalcException {

		// is a function
		// deal with power node
		if (!"^".equals(factorNode.identifier)) {

			// deal with any function or negation

			// get the argument of the function as expression
			Expression expArgument = factorNode.getArgExpression(0);

			String inverseFunc = factorNode.getInverseFunction(factorNode.identifier);
			if (inverseFunc != null) {
				// Solves f(u) = R as u = f⁻¹(R): the right side is substituted into the inverse
				// template and the left side becomes the argument. Power nodes and functions
				// without an inverse are left untouched.
				String inverseFuncRepl = inverseFunc.replaceAll("@", "(" + rightExpression.toString().toString() + ")");
				rightExpression = calc.evaluateToNodes(inverseFuncRepl);
				leftExpression = expArgument;
			}
		}

	}

	/** Gets a specific Node and factors it on the right side.
	 * If the node belongs to a Term on the left side, also modifies the left side.
	 * Does nothing if it does not find it.
	 * @param node the node to factor
	 * @param operationNode for multiply or divide (unused)
	 * @throws AnalyticCalcException
	 */
	public void factorNodeOnRight(Tnode node, Tnode operationNode) throws AnalyticCalcException {

		Term termContainingTheNode = null;

		// check first if the term is in the right expression
		int termIndex = rightExpression.findTermIndexContainingANode(node);
		
		// the node is on the right side
		if (termIndex != -1) {
			termContainingTheNode = rightExpression.getTerm(termIndex);
		
			Tnode theRealnode = termContainingTheNode.getNode(node.toString());

			for (int k = 0; k < rightExpression.getExpressionTerms().size(); k++) {
				Term term = rightExpression.getExpressionTerms().get(k);
				if (k != termIndex) {
					term.togleOperationSign();
					leftExpression.addTerm(term);
				}
			}
			
			Term term = rightExpression.getTerm(termIndex);
			term.removeNode(theRealnode);
			
			Expression expression = new Expression();
			expression.addTerm(term);
			leftExpression = leftExpression.divide(expression);

			// clear the right expression
			rightExpression = new Expression();
			rightExpression.addTerm(new Term(theRealnode));

			return;
		}			

		// node is not on the right side, check if on the left side
		termIndex = leftExpression.findTermIndexContainingANode(node);
		if (termIndex == -1)
			return;

		termContainingTheNode = leftExpression.getTerm(termIndex);

		Tnode theRealnode = termContainingTheNode.getNode(node.toString());

		factorLeftTerm(termIndex);

		Term term = leftExpression.getTerm(0);
		term.removeNode(theRealnode);
		Expression expression = new Expression();
		expression.addTerm(term);
		rightExpression = rightExpression.divide(expression);
		leftExpression = new Expression();
		leftExpression.addTerm(new Term(theRealnode));

	}

	/** Factors a function on the right side.
	 * Replaces the right side with the argument of the function
	 * and applies the inverse function to the left side.
	 * Power nodes and functions without a known inverse are left unchanged.
	 * @param factorNode the node to factor on the right side
	 * @throws AnalyticCalcException
	 */
	public void factorNodeOnRightFunc(Tnode factorNode) throws AnalyticCalcException {

		// is a function
		// deal with power node
		if (!"^".equals(factorNode.identifier)) {

			// deal with any function or negation

			// get the argument of the function as expression
			Expression expArgument = factorNode.getArgExpression(0);

			String inverseFunc = factorNode.getInverseFunction(factorNode.identifier);
			if (inverseFunc != null) {
				// Mirror of factorNodeOnLeftFunc: R = f(u) gives f⁻¹(R) = u.
				String inverseFuncRepl = inverseFunc.replaceAll("@", "(" + leftExpression.toString().toString() + ")");
				leftExpression = calc.evaluateToNodes(inverseFuncRepl);
				rightExpression = expArgument;
			}
		}

	}

	/** Creates a member Expression from an identifier String.
	 * @param id the identifier String
	 * @return the identifier Expression
	 */
	private Expression createIdentifierExpression(String id) {
		Expression expX = new Expression();
		Term termX = new Term();
		expX.addTerm(termX);
		Tnode nodeX = new Tnode(ElementType.IDENTIFIER, id);
		termX.addElement(nodeX);
		return expX;
	}

	/** Exchanges the left and right Expressions.
	 * 
	 */
	public void swapLeftRight() {
		// Both term lists are taken before either side is cleared, so each list can then be handed
		// to the opposite side.
		ArrayList<Term> termsLeft = leftExpression.getExpressionTerms();
		ArrayList<Term> termsRight = rightExpression.getExpressionTerms();

		leftExpression.clear();
		rightExpression.clear();

		leftExpression.setExpressionTerms(termsRight);
		rightExpression.setExpressionTerms(termsLeft);
	}

	/** Replaces an identifier.
	 * Replaces occurrences of an identifier in the left Expression with the node given.
	 * @param identName the identifier to replace
	 * @param replacement the new node
	 */
	public void replaceIdentifierInLeft(String identName, Tnode replacement) {
		leftExpression.replaceIdentifier(identName, replacement);
	}

	/** Replaces an identifier.
	 * Replaces occurrences of an identifier in the right Expression with the node given.
	 * @param identName the identifier to replace
	 * @param replacement the new node
	 */
	public void replaceIdentifierInRight(String identName, Tnode replacement) {
		rightExpression.replaceIdentifier(identName, replacement);
	}

	/** Replaces a term on the left with another term.
	 * @param term the original Term
	 * @param replacement the replacement Term
	 */
	public void replaceTermInLeft(Term term, Term replacement) {
		leftExpression.replaceTerm(term, replacement);
	}

	/** Replaces a term on the right with another term.
	 * @param term the original Term
	 * @param replacement the replacement Term
	 */
	public void replaceTermInRight(Term term, Term replacement) {
		rightExpression.replaceTerm(term, replacement);
	}

	/** Replaces a term on the left with an expression.
	 * @param term the original Term
	 * @param replacement the replacement Expression
	 */
	public void replaceTermInLeft(Term term, Expression replacement) {
		leftExpression.replaceTerm(term, replacement);
	}


	/** Replaces a term on the right with an expression.
	 * @param term the original Term
	 * @param replacement the replacement Expression
	 */
	public void replaceTermInRight(Term term, Expression replacement) {
		rightExpression.replaceTerm(term, replacement);
	}

	/** Finds a Term String on the left Expression.
	 * @param termString the string form of the term
	 * @return the Term or null if not found
	 */
	public Term findTermInLeft(String termString) {
		return findTermInExpression(termString, leftExpression);
	}

	/** Finds a Term String on the right Expression.
	 * @param termString the string form of the term
	 * @return the Term or null if not found
	 */
	public Term findTermInRight(String termString) {
		return findTermInExpression(termString, rightExpression);
	}

	/** Finds a Term String in an Expression.
	 * @param termString the string form of the term
	 * @param expression the expression to find the Term in
	 * @return the found Term or null if not found
	 */
	private Term findTermInExpression(String termString, Expression expression) {
		String str;
		for (Term term : expression.getExpressionTerms()) {
			str =  term.toString();
			if (equalTermStrings(str, termString)) {
				return term;
			}
		}
		return null;
	}

	/** Tests if two Term Strings are equal.
	 * Does some string manipulation first to deal with inconsistencies.
	 * @param termString1 string form of the term 1
	 * @param termString2 string form of the term 2
	 * @return true if equal, false if not equal
	 */
	private boolean equalTermStrings(String termString1, String termString2) {
		// Both strings need at least two characters, since charAt(0) and charAt(1) are read
		// unconditionally; shorter strings throw StringIndexOutOfBoundsException.
		char sign1 = termString1.charAt(0);
		char sign2 = termString2.charAt(0);

		// The first character is compared as the sign, so terms differing only in sign never
		// match.
		if (sign1 != sign2)
			return false;
		
		int length1 = termString1.length();
		int length2 = termString2.length();
		
		// A string counts as bracketed when the character after the sign is '(' and the last
		// character is ')'.
		boolean strHasBrackets1 = ( (termString1.charAt(1) == '(') && (termString1.charAt(length1 - 1) == ')') );
		boolean strHasBrackets2 = ( (termString2.charAt(1) == '(') && (termString2.charAt(length2 - 1) == ')') );
		
		StringBuffer newStr = new StringBuffer();
		
		// Only the unbracketed string is rewrapped, with '(' after its sign and ')' at the end.
		// For example, "+a*b" becomes "+(a*b)", which then equals "+(a*b)".
		if (strHasBrackets1 && !strHasBrackets2) {
			for (int k = 0; k < length2; k++) {
				if (k == 1)
					newStr.append('(');
				newStr.append(termString2.charAt(k));
				if (k == length2 - 1)
					newStr.append(')');
			}
			return termString1.equals(newStr.toString());
			
		} else if (!strHasBrackets1 && strHasBrackets2) {
			for (int k = 0; k < length1; k++) {
				if (k == 1)
					newStr.append('(');
				newStr.append(termString1.charAt(k));
				if (k == length1 - 1)
					newStr.append(')');
			}
			return termString2.equals(newStr.toString());
			
		} else {
			// With both bracketed or both unbracketed, the comparison is exact text equality.
			return termString2.equals(termString1);
		}
	}

	/** Expresses the base or the power of a selected power node.
	 * First expresses the selected node, then isolates its base or its power.
	 * @param selectedLocation the location of the node to express
	 * @param selLeft if true, left expression is selected
	 * @param expressBase true: expresses the base, false: expresses the power
	 * @throws AnalyticCalcException
	 */
	public void expressPowerNode(Location selectedLocation, boolean selLeft, boolean expressBase) throws AnalyticCalcException {

		// Only a node selection is accepted; the power-node check and the OPERATION check below
		// reject other selections with an exception.
		if (!selectedLocation.getObjectType().equals(LocationType.NODE))
			throw new AnalyticCalcException("Please switch to 'node' selection!");

		Tnode selectedNode = (Tnode) selectedLocation.getObject();

		// Does it contain a power node?
		if (!selectedNode.isPowerNode())
			throw new AnalyticCalcException("Please select a power node!");

		if (selectedNode.type.equals(ElementType.OPERATION))
			throw new AnalyticCalcException("Please select a power node!");

		// express up to this point
		express(selectedLocation, selLeft);

		// We need at this point to find the location of the power node
		Expression expression = null;
		if (selLeft) {
			expression = leftExpression;
		} else {
			expression = rightExpression;
		}

		// After express(), the selected side must be exactly one term holding one power node. Any
		// other shape returns silently without further change.
		ArrayList<Term> terms = expression.getExpressionTerms();
		if (terms.size() == 1) {
			Term termSingle = terms.get(0);
			ArrayList<Tnode> nodes = termSingle.getElements();
			if (nodes.size() == 1) {
				Tnode node = nodes.get(0);
				// make sure it is the power node
				if (!node.isPowerNode())
					return;

				Tnode base = node.getBaseOfPowerNode();
				Tnode power = node.getPowerOfPowerNode();

				// Now we are sure that we can express
				if (expressBase) {
					if (selLeft) {
						Expression expBase = new Expression();
						Term term = new Term(base);
						expBase.addTerm(term);
						leftExpression = expBase;

						Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
						// The current right side is wrapped into the new power node before
						// rightExpression is replaced, so that a^n = R becomes a = R^(1/n).
						powerNode.addFunctionArgument( new Tnode (ElementType.EXPRESSION, rightExpression));

						String strPower = "1/(" + power.toString() + ")";
						powerNode.addFunctionArgument(new Tnode(ElementType.EXPRESSION, calc.evaluateToNodes(strPower)));

						Expression expPower = new Expression();
						Term termPower = new Term(powerNode);
						expPower.addTerm(termPower);
						rightExpression = expPower;

					} else {
						Expression expBase = new Expression();
						Term term = new Term(base);
						expBase.addTerm(term);
						rightExpression = expBase;

						Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
						powerNode.addFunctionArgument(new Tnode (ElementType.EXPRESSION, leftExpression));

						String strPower = "1/(" + power.toString() + ")";
						powerNode.addFunctionArgument(new Tnode(ElementType.EXPRESSION, calc.evaluateToNodes(strPower)));

						Expression expPower = new Expression();
						Term termPower = new Term(powerNode);
						expPower.addTerm(termPower);
						leftExpression = expPower;

					}

				} else {

					if (selLeft) {
						Expression expPower = new Expression();
						Term term = new Term(power);
						expPower.addTerm(term);
						leftExpression = expPower;

						// a^n = R becomes n = log(R)/log(a), with R taken before the right side is
						// replaced.
						String right = "log(" + rightExpression.toString() + ")/log(" + base.toString() + ")";
						rightExpression = calc.evaluateToNodes(right);

					} else {
						Expression expPower = new Expression();
						Term term = new Term(power);
						expPower.addTerm(term);
						rightExpression = expPower;

						String right = "log(" + leftExpression.toString() + ")/log(" + base.toString() + ")";
						leftExpression = calc.evaluateToNodes(right);

					}
				}
			}
		}




	}

	/** Expresses the base or the power of a power node, reusing the base and power Terms.
	 * Works only when the selected side consists of a single power node.
	 * @param selectedLocation the location of the selected power node
	 * @param selLeft if true, selection is at left Expression
	 * @param expressBase true: generates explicitly the base, false: generates explicitly the power
	 * @throws AnalyticCalcException
	 */
	public void expressPowerNode2(Location selectedLocation, boolean selLeft, boolean expressBase) throws AnalyticCalcException {

		if (!selectedLocation.getObjectType().equals(LocationType.NODE))
			throw new AnalyticCalcException("Please switch to 'node' selection!");

		Tnode selectedNode = (Tnode) selectedLocation.getObject();

		// We need at this point to find the location of the power node
		Expression expression = null;
		if (selLeft) {
			expression = leftExpression;
		} else {
			expression = rightExpression;
		}

		ArrayList<Term> terms = expression.getExpressionTerms();
		if (terms.size() == 1) {
			Term termSingle = terms.get(0);
			ArrayList<Tnode> nodes = termSingle.getElements();
			if (nodes.size() == 1) {
				Tnode node = nodes.get(0);
				// make sure it is the power node
				if (!node.isPowerNode())
					return;

				Tnode base = node.getBaseOfPowerNode();
				Tnode power = node.getPowerOfPowerNode();

				// A power node is expected to carry two argument expressions, base then exponent,
				// and each is read at its first term.
				ArrayList<Expression> argExpressions = node.getFunctionArgumentsAsExpressions();
				
				Term baseTerm = argExpressions.get(0).getTerm(0).clone();
				Term powerTerm = argExpressions.get(1).getTerm(0).clone();
				
				
				// Now we are sure that we can express
				if (expressBase) {
					if (selLeft) {
						Expression expBase = new Expression();

						// The cloned term is emptied and forced to PLUS, so the rebuilt side
						// starts as a positive one-element term no matter what sign the argument
						// term had.
						baseTerm.clear();		// make sure it is clear
						baseTerm.setOperation(Operation.PLUS);
						baseTerm.addElement(base);

						expBase.addTerm(baseTerm);
						leftExpression = expBase;

						Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
						powerNode.addFunctionArgument( new Tnode (ElementType.EXPRESSION, rightExpression));

						String strPower = "1/(" + power.toString() + ")";
						powerNode.addFunctionArgument(new Tnode(ElementType.EXPRESSION, calc.evaluateToNodes(strPower)));

						Expression expPower = new Expression();
						Term termPower = new Term(powerNode);
						expPower.addTerm(termPower);
						rightExpression = expPower;

					} else {
						Expression expBase = new Expression();
						baseTerm.clear();		// make sure it is clear
						baseTerm.setOperation(Operation.PLUS);
						baseTerm.addElement(base);
						expBase.addTerm(baseTerm);
						rightExpression = expBase;

						Tnode powerNode = new Tnode(ElementType.FUNCTION, "^");
						powerNode.addFunctionArgument(new Tnode (ElementType.EXPRESSION, leftExpression));

						String strPower = "1/(" + power.toString() + ")";
						powerNode.addFunctionArgument(new Tnode(ElementType.EXPRESSION, calc.evaluateToNodes(strPower)));

						Expression expPower = new Expression();
						Term termPower = new Term(powerNode);
						expPower.addTerm(termPower);
						leftExpression = expPower;

					}

				} else {

					if (selLeft) {
						Expression expPower = new Expression();
						powerTerm.clear();		// make sure it is clear
						powerTerm.setOperation(Operation.PLUS);

						powerTerm.addElement(power);
						expPower.addTerm(powerTerm);
						leftExpression = expPower;

						String right = "log(" + rightExpression.toString() + ")/log(" + base.toString() + ")";
						rightExpression = calc.evaluateToNodes(right);

					} else {
						Expression expPower = new Expression();
						powerTerm.clear();		// make sure it is clear
						powerTerm.setOperation(Operation.PLUS);
						powerTerm.addElement(power);
						expPower.addTerm(powerTerm);
						rightExpression = expPower;

						String right = "log(" + leftExpression.toString() + ")/log(" + base.toString() + ")";
						leftExpression = calc.evaluateToNodes(right);

					}
				}
			}
		}




	}

	/** Expresses explicitly step by step exclusively through resolveOneStep.
	 * Walks the ancestry of the selected location and resolves one step per term, node or function.
	 * @param selectedLocation the location selected
	 * @param selLeft if true, selection is at left Expression
	 * @throws AnalyticCalcException
	 */
	public void expressOld(Location selectedLocation, boolean selLeft) throws AnalyticCalcException {

		selectedLocation.getParent();

		if (selectedLocation.getObjectType().equals(LocationType.NODE)) {
			Tnode node = (Tnode) selectedLocation.getObject();
			if (node.type.equals(ElementType.OPERATION))
				throw new AnalyticCalcException("Please select a node or an expression! ");
		}

		String operation = "";
		Tnode factorNode = null;
		Term term = null;
		Expression expression = null;

		// this is the list of locations that need to be processed: terms or nodes or functions
		ArrayList<Location> ancestry = calc.getParentTermOrNodeUnderTopExpression(selectedLocation);

		Location location = null;
		Location termLocation = null;
		Location exprLocation = null;
		Location topLocationToResolve = null;
		boolean lastStep = false;
		
		// Unlike express(), terms here are resolved through resolveOneStep and only when their
		// expression has more than one term.
		for (int k = 1; k < ancestry.size(); k++ ) {
			location = ancestry.get(k);
			lastStep = (k == ancestry.size() - 1);

			// first, if it is an expression and if it is not top, we might have some work to do
			if (location.getObjectType().equals(LocationType.TERM)) {
				// really simple: resolve any term if the left/right expression has more than one term.
				exprLocation = ancestry.get(k - 1);
				expression = (Expression) exprLocation.getObject();

				if (expression.getExpressionTerms().size() > 1) {
					topLocationToResolve = location;
					if (selLeft)
						leftExpression = expression;
					else
						rightExpression = expression;
					
					resolveOneStep(topLocationToResolve, selLeft);
				}
				
			} else if (location.getObjectType().equals(LocationType.NODE) ||
					   location.getObjectType().equals(LocationType.FUNCTION)) {
				
				termLocation = ancestry.get(k - 1);
				term = (Term) termLocation.getObject();

				// now, we need to see if the top location is multiplication or division
				topLocationToResolve = location;
				if (lastStep) {
					// find the operation corresponding to the node
					factorNode = (Tnode) topLocationToResolve.getObject();

					ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

					Tnode operationNode = null;

					for (Term.PairNodes pair : pairs) {
						if (pair.nodeVal == factorNode) {
							operationNode = pair.nodeOper;
							operation = operationNode.identifier;
							break;
						}
					}					
				}

				// this one will take care of left/right side
				boolean contIterating = resolveOneStep(topLocationToResolve, selLeft);

				// This was a simple power we were looking for
				if (!contIterating) return;

				// If the last resolved node was a divisor, invert the other side
				if (lastStep && (operation.equals("/"))) {
					
					// A selected node that sat after "/" leaves its reciprocal on the other side,
					// so that side is inverted once at the end.
					if (selLeft)					
						rightExpression = calc.evaluateToNodes("1 / (" + rightExpression.toString() + ")");
					else
						leftExpression = calc.evaluateToNodes("1 / (" + leftExpression.toString() + ")");
						
				}

			}

		}

	}

	/** Expresses explicitly step by step.
	 * Walks the ancestry of the selected term or node and moves every other
	 * term, node or function to the other side, inverting functions where possible.
	 * @param selectedLocation the selected location, can be term or node
	 * @param selLeft if true, selection is at left Expression
	 * @throws AnalyticCalcException
	 */
	public void express(Location selectedLocation, boolean selLeft) throws AnalyticCalcException {

		selectedLocation.getParent();

		if (selectedLocation.getObjectType().equals(LocationType.NODE)) {
			Tnode node = (Tnode) selectedLocation.getObject();
			if (node.type.equals(ElementType.OPERATION))
				throw new AnalyticCalcException("Please select a node or an expression! ");
		}

		Term term = null;
		Expression expression = null;

		// this is the list of locations that need to be processed: terms or nodes or functions
		ArrayList<Location> ancestry = calc.getParentTermOrNodeUnderTopExpression(selectedLocation);

		Location location = null;
		Tnode node = null;
		Location termLocation = null;
		Location exprLocation = null;
		Location topLocationToResolve = null;
		boolean lastStep = false;
		
		// Index 0 is skipped. A NODE or FUNCTION entry reads entries k-1 and k-2 as its Term and
		// Expression, so such an entry must sit at index 2 or later.
		for (int k = 1; k < ancestry.size(); k++ ) {
			location = ancestry.get(k);
			lastStep = (k == ancestry.size() - 1);

			// first, if it is an expression and if it is not top, we might have some work to do
			if (location.getObjectType().equals(LocationType.TERM)) {
				// really simple, we might not have to do anything
				exprLocation = location.getParent();
				expression = (Expression) exprLocation.getObject();

				// A nested sum with several terms replaces the selected side, so the moves below
				// work on that sum.
				if (expression.getExpressionTerms().size() > 1) {
					topLocationToResolve = location;
					if (selLeft)
						leftExpression = expression;
					else
						rightExpression = expression;
				}
				
				term = (Term) location.getObject();
		
				// We need to factor out whatever other terms
				boolean sometingMoved = false;
				// Each pass moves one other term and then restarts from a fresh list, because
				// moving changes the list being iterated. The loop ends when only the selected
				// term is left.
				do {
					
					sometingMoved = false;
					
					ArrayList<Term> terms = expression.getExpressionTerms();
					for (Term otherTerm: terms) {
						if (otherTerm != term) {
							if (selLeft) {
								moveTermOnTheRight(otherTerm);
								sometingMoved = true;
								break;
							} else {
								moveTermOnTheLeft(otherTerm);
								sometingMoved = true;
								break;
							}
						}
					}			
					
				} while (sometingMoved);
				
				
			} else if (location.getObjectType().equals(LocationType.NODE) ||
					   location.getObjectType().equals(LocationType.FUNCTION)) {
				
				node = (Tnode) location.getObject();
				termLocation = ancestry.get(k - 1);
				term = (Term) termLocation.getObject();
				exprLocation = ancestry.get(k - 2);
				expression = (Expression) exprLocation.getObject();

				// now, we need to see if the top location is multiplication or division
				Tnode operNode = null;
				
				if (location.getObjectType().equals(LocationType.NODE) ) {

					// we need to factor out whatever other nodes
					boolean sometingMoved = false;
					
					while (true) {

						sometingMoved = false;

						// The operator/value pairs are rebuilt on every pass because each move
						// removes a node from the term.
						ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

						for (Term.PairNodes pair: pairs) {
							
							// Factors equal to 1 are neutral and are never moved.
							if (pair.nodeVal.type.equals(ElementType.NUMBER) &&
									pair.nodeVal.getNumericalValue().doubleValue() == 1.0)
								continue;
							
							// Pairs other than the selected node are moved one at a time. For the
							// selected node, its operator is kept so that a "/" can be undone
							// after the loop.
							if (pair.nodeVal != node) {
								
								if (selLeft) {
									moveNodeOrFunctionOnTheRight(pair.nodeVal, term, expression);
									sometingMoved = true;
									break;
								} else {
									moveNodeOrFunctionOnTheLeft(pair.nodeVal, term, expression);
									sometingMoved = true;
									break;
								}
		
							} else
								operNode = pair.nodeOper;
						}
	
						// Nothing was moved, so the term now holds only the selected node.
						if (!sometingMoved) {
							// deal with a special case when the term is a simple power-of-power, can apply to left or right
							// This will reduce this power node to a power 1 and keep the power > 1
							if (node.isPowerNode()) {
								
								ArrayList<Expression> powerArgsExpr = node.getFunctionArgumentsAsExpressions();
								if (k + 1 < ancestry.size()) {
									Location nextLocation = ancestry.get(k + 1);
									Expression nextElementExpr = (Expression) nextLocation.getObject();
									// If the path continues into the base argument, the base is
									// isolated and the node loop ends. If it continues into the
									// exponent, the power is isolated and processing carries on.
									if (nextElementExpr == powerArgsExpr.get(0)) {
										expressPowerNode2(location, selLeft, true);
										break;  // do not go beyond this location, beware
									} else if (nextElementExpr == powerArgsExpr.get(1)) {
										expressPowerNode2(location, selLeft, false);
										// here we can continue
									}									
								}
							}
							
							break;
						}	

					}
					
				} else if (location.getObjectType().equals(LocationType.FUNCTION) ) {

					// this is a function, not found in pairNodes
					String operation = term.getNodeOperation(node);
					
					// The function is taken out of its term, and what remains of the term is the
					// cofactor that divides the other side.
					term.removeNode(node);
					
					Expression termExpr = new Expression();
					termExpr.addTerm(term);
					
					if (selLeft) {
						rightExpression = rightExpression.divide(termExpr);
						leftExpression = calc.makeExpression(node);
						
						// but if it cannot be resolved, just leave it in that shape
						if (!node.isKnownFunction(node.identifier) ) {
							
							// A function without a known inverse stays as it is; only a "/" in
							// front of it is undone by inverting the other side, and processing
							// stops.
							if (operation.equals("/")) {
								rightExpression = calc.evaluateToNodes("1 / (" + rightExpression.toString() + ")", true);
							}
							
							return;
						}
						
						// For example, 2/sin(u) = c becomes sin(u) = 2/c here. The inverse is
						// applied only when the function is not itself the selection (not the last
						// step).
						if (operation.equals("/")) {
							rightExpression = calc.evaluateToNodes("1 / (" + rightExpression.toString() + ")", true);
						}

						// this will factor it left, it will also take care of -
						if (!lastStep)
							factorNodeOnLeftFunc(node);			
						
					} else {
						leftExpression = leftExpression.divide(termExpr);
						rightExpression = calc.makeExpression(node);
						
						// but if it cannot be resolved, just leave it in that shape
						if (!node.isKnownFunction(node.identifier) ) {
							
							if (operation.equals("/")) {
								leftExpression = calc.evaluateToNodes("1 / (" + leftExpression.toString() + ")", true);
							}
							
							return;
						}
						
						if (operation.equals("/")) {
							leftExpression = calc.evaluateToNodes("1 / (" + leftExpression.toString() + ")", true);
						}

						// this will factor it Right, it will also take care of -
						if (!lastStep)
							factorNodeOnRightFunc(node);
						
					} 
					
					
				}


				// The selected node stood after "/". Inverting both sides turns 1/x = c/a into x =
				// a/c.
				if ((operNode != null) && (operNode.identifier.equals("/"))) {
					
					rightExpression = calc.evaluateToNodes("1 / (" + rightExpression.toString() + ")", true);
					leftExpression = calc.evaluateToNodes("1 / (" + leftExpression.toString() + ")", true);

				}

			}


		}

	}

	/** Resolves one step starting from a particular location, either node, function or term.
	 * @param topLocationToResolve the location to resolve
	 * @param selLeft selection is at the left Expression
	 * @return false if the iteration should stop, true otherwise
	 * @throws AnalyticCalcException
	 */
	private boolean resolveOneStep(Location topLocationToResolve, boolean selLeft) throws AnalyticCalcException {
		
		// A null location counts as nothing to do, and iteration continues.
		if (topLocationToResolve == null)
			return true;
		
		if (topLocationToResolve.getObjectType().equals(LocationType.NODE)) {

			Location termLocation = topLocationToResolve.getParent();
			Term parentTerm = (Term) termLocation.getObject();
			Tnode factorNode = (Tnode) topLocationToResolve.getObject();

			// Is the factorNode the only element?
			if (parentTerm.getElements().size() == 1) {
				// A node that is the only element of its term has nothing to factor; false stops
				// the caller.
				Tnode theOnlyElement = parentTerm.getElements().get(0);
				if (theOnlyElement == factorNode)
					return false;
			}

			ArrayList<Term.PairNodes> pairs = parentTerm.makePairNodesArray(parentTerm.getElements());

			Tnode operationNode = null;

			for (Term.PairNodes pair : pairs) {
				if (pair.nodeVal == factorNode) {
					operationNode = pair.nodeOper;
					break;
				}
			}

			// No operator found for the node means it cannot be moved, and false stops the caller.
			if (operationNode == null)
				return false;

			if (selLeft) {
				factorNodeOnLeft(factorNode, operationNode);
				return true;
			} else {
				factorNodeOnRight(factorNode, operationNode);
				return true;
			}

		} else if (topLocationToResolve.getObjectType().equals(LocationType.FUNCTION) ) {
			Location termLocation = topLocationToResolve.getParent();
			Term term = (Term) termLocation.getObject();
			Tnode node = (Tnode) topLocationToResolve.getObject();

			term.removeNode(node);
			
			Expression termExpr = new Expression();
			termExpr.addTerm(term);
			
			if (selLeft) {
				
				rightExpression = rightExpression.divide(termExpr);
				
				// but if it cannot be resolved, just leave it in that shape
				if (!node.isKnownFunction(node.identifier) ) {
					leftExpression = calc.makeExpression(node);
					return false;
				}
				
				factorNodeOnLeftFunc(node);				
				
			} else {

				leftExpression = leftExpression.divide(termExpr);
				
				// but if it cannot be resolved, just leave it in that shape
				if (!node.isKnownFunction(node.identifier) ) {
					rightExpression = calc.makeExpression(node);
					return false;
				}
				
				factorNodeOnRightFunc(node);

			} 

			

		} else if (topLocationToResolve.getObjectType().equals(LocationType.TERM)) {

			if (selLeft) {
				Term term = (Term) topLocationToResolve.getObject();
				// The term is found again by its string form, then located in its parent
				// expression by identity. A string match on an object outside that list leaves the
				// index at -1, and nothing moves.
				term = findTermInLeft(term.toString());

				Expression expression = (Expression) topLocationToResolve.getParent().getObject(); // the top location is a term, whose parentExpression is selected
				ArrayList<Term> terms = expression.getExpressionTerms();
				int termIndex = -1;

				for (int k = 0; k < terms.size(); k++) {

					Term tt = terms.get(k);
					if (tt == term) {
						termIndex = k;
						break;
					}

				}

				if (termIndex != -1)
					factorLeftTerm(termIndex);

			} else {
				Term term = (Term) topLocationToResolve.getObject();
				term = findTermInRight(term.toString());

				if (term != null) {

					Expression expression = (Expression) topLocationToResolve.getParent().getObject(); // the top location is a term, whose parentExpression is selected
					ArrayList<Term> terms = expression.getExpressionTerms();

					int termIndex = -1;

					for (int k = 0; k < terms.size(); k++) {

						Term tt = terms.get(k);
						if (tt == term) {
							termIndex = k;
							break;
						}

					}

					if (termIndex != -1)
						factorRightTerm(termIndex);

				}

			}

		}

		return true;
	}

	/** Gets the parent term of the current location.
	 * @param location the location
	 * @return the parent term location
	 */
	private Location getParentTerm(Location location) {

		Location parentLoc = null;

		Location currentLoc = null;
		boolean done = false;

		currentLoc = location;

		// The walk stops at the first TERM ancestor or at the top, when the parent's parent holds
		// no object. In the top case the last location reached is returned even though it is not a
		// term.
		while (true) {
			parentLoc = currentLoc.getParent();
			if (parentLoc.getObjectType().equals(LocationType.TERM)) {
				done = true;
			} else {
				if (parentLoc.getParent().getObject() == null) {
					done = true;
				} else {
					currentLoc = parentLoc;
				}
			}

			if (done)
				break;
		}

		return parentLoc;

	}

	/** Gets the parent expression of the current location.
	 * @param location the location
	 * @return parent the parent expression location
	 */
	private Location getParentExpression(Location location) {

		Location parentLoc = null;

		Location currentLoc = null;
		boolean done = false;

		currentLoc = location;

		while (true) {
			parentLoc = currentLoc.getParent();
			if (parentLoc.getObjectType().equals(LocationType.EXPRESSION)) {
				done = true;
			} else {
				if (parentLoc.getParent().getObject() == null) {
					done = true;
				} else {
					currentLoc = parentLoc;
				}
			}

			if (done)
				break;
		}

		return parentLoc;

	}

	/** Moves a selection that lies on the right Expression to the left Expression.
	 * Moving a Term is accomplished by toggling the sign and moving from right to left.
	 * Moving a node or function is accomplished by dividing or multiplying the left Expression.
	 * @param selectedLocation the location to move from the right Expression to the left Expression
	 * @return true if successful, false otherwise
	 * @throws AnalyticCalcException
	 */
	public boolean moveSelectionOnLeft(Location selectedLocation) throws AnalyticCalcException {
		
		boolean retValue = false;

		Term term = null;

		if (selectedLocation.getObjectType() == LocationType.TERM) {

			// Only terms of a top-level side can move; a term inside a nested expression returns
			// false.
			Location exprLocation = selectedLocation.getParent();

			// only a term of a top-level side expression can be moved
			if (exprLocation.getParent().getObject() != null) {
				return retValue;
			}

			term = (Term) selectedLocation.getObject();

			// The term is matched by its string form on the right side, so the object removed is
			// the one held there.
			term = findTermInRight(term.toString());

			if (rightExpression.removeTerm(term)) {
				// swap the sign and add it to the left expression
				term.togleOperationSign();
				leftExpression.addTerm(term);
			}

			// An emptied side gets a 0 term, so the equation never has an empty side; x = a
			// becomes x - a = 0.
			if (rightExpression.getExpressionTerms().isEmpty()) {

				Tnode node = new Tnode(ElementType.DOUBLE, 0D);
				term =  new Term(node);
				rightExpression.addTerm(term);
			}

			retValue = true;
			


		} else if ((selectedLocation.getObjectType() == LocationType.NODE) || (selectedLocation.getObjectType() == LocationType.FUNCTION)){

			if (selectedLocation.getObjectType() == LocationType.NODE) {
				Tnode node = (Tnode) selectedLocation.getObject();
				if (node.type.equals(ElementType.OPERATION))
					throw new AnalyticCalcException("Please select a term or node different from operation");
			}
			
			Location termLocation = selectedLocation.getParent();
			Location exprLocation = termLocation.getParent();

			// only a node of a top-level side expression can be moved
			if (exprLocation.getParent().getObject() != null) {
				return retValue;
			}

			Expression expression = (Expression) exprLocation.getObject();

			// the simple case when the expression has only one term
			if (expression.getExpressionTerms().size() == 1) {
				// With a single term on the right side, the node is moved by applying the inverse
				// operation to the left side. For example, x = 2*a, moving a, gives x/a = 2.
				term = (Term) termLocation.getObject();

				Tnode node = (Tnode) selectedLocation.getObject();
				String operation = "";
				
				ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

				for (Term.PairNodes pair: pairs) {
					if (pair.nodeVal == node) {
						operation = pair.nodeOper.identifier;
						break;
					}
				}

				// An empty operation means the node had no operator pair, and false is returned
				// with nothing changed.
				if (!operation.isEmpty()) {
					term.removeNode(node);
					Term operTerm = new Term(node);

					Expression exprTemp = new Expression();
					exprTemp.addTerm(operTerm);

					// perform the inverse operation on the left side
					if (operation.equals("*")) {
						// "*" on one side becomes division on the other and "/" becomes
						// multiplication. Any other operator removes the node from the term
						// without changing the other side.
						leftExpression = leftExpression.divideBase(exprTemp);
					} else if (operation.equals("/")){
						leftExpression = leftExpression.multiplyBase(exprTemp);
					}
					
					retValue = true;
				}

				return retValue;

			} else {

				// there is still some work that we can do on this expression
				term = (Term) termLocation.getObject();

				ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

				// With several terms, a node can move only when its term holds one pair, and then
				// the whole term moves instead.
				if (pairs.size() == 1) {
					retValue = moveSelectionOnLeft(termLocation);
				}

			}

		} else {
			throw new AnalyticCalcException("Please select a term or node different from operation");
		}
		
		return retValue;

	}

	/** Moves a specific term, of the Right Expression, to the Left Expression.
	 * @param term the Term from the Right Expression
	 */
	private void moveTermOnTheLeft(Term term) {
		
		// If this exact object is not in the list, the term is looked up by string form instead.
		if (!rightExpression.getExpressionTerms().contains(term))
			term = findTermInRight(term.toString());

		if (rightExpression.removeTerm(term)) {
			// swap the sign and add it to the left expression
			term.togleOperationSign();
			leftExpression.addTerm(term);
		}

		if (rightExpression.getExpressionTerms().isEmpty()) {

			Tnode node = new Tnode(ElementType.DOUBLE, 0D);
			term =  new Term(node);
			rightExpression.addTerm(term);
		}
		
	}

	/** Moves a Node or Function on the Right Expression to the Left Expression.
	 * @param node the Node or Function to move
	 * @param term the Term containing the Node or Function
	 * @param expression the Expression containing the Node or Function
	 * @throws AnalyticCalcException
	 */
	private void moveNodeOrFunctionOnTheLeft(Tnode node, Term term, Expression expression) throws AnalyticCalcException {

		// Same single-term and multi-term split as moveSelectionOnLeft, but for a node and term
		// already known.
		if (expression.getExpressionTerms().size() == 1) {
			String operation = "";
			ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

			for (Term.PairNodes pair: pairs) {
				if (pair.nodeVal == node) {
					operation = pair.nodeOper.identifier;
					break;
				}
			}

			if (!operation.isEmpty()) {
				term.removeNode(node);
				Term operTerm = new Term(node);

				Expression exprTemp = new Expression();
				exprTemp.addTerm(operTerm);

				// perform the inverse operation on the left side
				if (operation.equals("*")) {
					leftExpression = leftExpression.divideBase(exprTemp);
				} else if (operation.equals("/")){
					leftExpression = leftExpression.multiplyBase(exprTemp);
				}
			}

			return;

		} else {

			// with more than one term, only a term holding a single node can be moved
			ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());
		
			
			if (pairs.size() == 1) {
				// move the term to the left
				moveTermOnTheLeft(term);
			}
			
		}

	}

	/** Moves a specific term, of the Left Expression, to the Right Expression.
	 * @param term the Term from the left Expression
	 */
	private void moveTermOnTheRight(Term term) {
		
		// If this exact object is not in the list, the term is looked up by string form instead.
		if (!leftExpression.getExpressionTerms().contains(term))
			term = findTermInLeft(term.toString());
		
		if (leftExpression.removeTerm(term)) {
			// swap the sign and add it to the right expression
			term.togleOperationSign();
			rightExpression.addTerm(term);
		}
		
		if (leftExpression.getExpressionTerms().isEmpty()) {

			Tnode node = new Tnode(ElementType.DOUBLE, 0D);
			term =  new Term(node);
			leftExpression.addTerm(term);
		}
		
	}

	/** Moves a Node or Function on the Left Expression to the Right Expression.
	 * @param node the Node or Function to move
	 * @param term the Term containing the Node or Function
	 * @param expression the Expression containing the Node or Function
	 * @throws AnalyticCalcException
	 */
	private void moveNodeOrFunctionOnTheRight(Tnode node, Term term, Expression expression) throws AnalyticCalcException {

		// "*" on the left becomes division on the right and "/" becomes multiplication; for
		// example, 2*x = c gives x = c/2.
		if (expression.getExpressionTerms().size() == 1) {
			String operation = "";
			ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

			for (Term.PairNodes pair: pairs) {
				if (pair.nodeVal == node) {
					operation = pair.nodeOper.identifier;
					break;
				}
			}

			if (!operation.isEmpty()) {
				term.removeNode(node);
				Term operTerm = new Term(node);

				Expression exprTemp = new Expression();
				exprTemp.addTerm(operTerm);

				// perform the inverse operation on the right side
				if (operation.equals("*")) {
					rightExpression = rightExpression.divideBase(exprTemp);
				} else if (operation.equals("/")){
					rightExpression = rightExpression.multiplyBase(exprTemp);
				}
			}

			return;

		} else {

			// with more than one term, only a term holding a single node can be moved
			ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());
		
			
			if (pairs.size() == 1) {
				// move the term to the right
				moveTermOnTheRight(term);
			}
			
		}
		
	}

	/** Moves a selection in the Left Expression to the Right Expression.
	 * Can move a Term, Node or Function.
	 * Moving a Term is accomplished by toggling its sign and then moving it.
	 * Moving a node or function is accomplished by dividing (multiplying) the right Expression.
	 * @param selectedLocation the location to move from the left Expression to the right Expression
	 * @return true if successful, false otherwise
	 * @throws AnalyticCalcException
	 */
	public boolean moveSelectionOnRight(Location selectedLocation) throws AnalyticCalcException {
		
		boolean retValue = false;

		Term term = null;

		// Mirror of moveSelectionOnLeft: the term leaves the left side with its sign flipped, and
		// an emptied left side gets a 0 term.
		if (selectedLocation.getObjectType() == LocationType.TERM) {

			Location exprLocation = selectedLocation.getParent();

			// only a term of a top-level side expression can be moved
			if (exprLocation.getParent().getObject() != null) {
				return retValue;
			}

			term = (Term) selectedLocation.getObject();

			term = findTermInLeft(term.toString());

			if (leftExpression.removeTerm(term)) {
				// swap the sign and add it to the right expression
				term.togleOperationSign();
				rightExpression.addTerm(term);
			}

			if (leftExpression.getExpressionTerms().isEmpty()) {

				Tnode node = new Tnode(ElementType.DOUBLE, 0D);
				term =  new Term(node);
				leftExpression.addTerm(term);
			}

			retValue = true;


		} else if ((selectedLocation.getObjectType() == LocationType.NODE) || (selectedLocation.getObjectType() == LocationType.FUNCTION)){
			
			if (selectedLocation.getObjectType() == LocationType.NODE) {
				Tnode node = (Tnode) selectedLocation.getObject();
				if (node.type.equals(ElementType.OPERATION))
					throw new AnalyticCalcException("Please select a term or node different from operation");
			}			
			Location termLocation = selectedLocation.getParent();
			Location exprLocation = termLocation.getParent();

			// only a node of a top-level side expression can be moved
			if (exprLocation.getParent().getObject() != null) {
				return retValue;
			}

			Expression expression = (Expression) exprLocation.getObject();

			// here we have two cases: one, when there is only ONE term
			
			if (expression.getExpressionTerms().size() == 1) {
				term = (Term) termLocation.getObject();

				Tnode node = (Tnode) selectedLocation.getObject();
				String operation = "";
				
				ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

				for (Term.PairNodes pair: pairs) {
					if (pair.nodeVal == node) {
						operation = pair.nodeOper.identifier;
						break;
					}
				}

				if (!operation.isEmpty()) {
					term.removeNode(node);
					Term operTerm = new Term(node);

					Expression exprTemp = new Expression();
					exprTemp.addTerm(operTerm);

					// perform the inverse operation on the right side
					if (operation.equals("*")) {
						// "*" on the left becomes division on the right and "/" becomes
						// multiplication; for example, x/a = c gives x = c*a.
						rightExpression = rightExpression.divideBase(exprTemp);
					} else if (operation.equals("/")){
						rightExpression = rightExpression.multiplyBase(exprTemp);
					}
					
					retValue = true;
				}

				return retValue;

			} else {

				// there is still some work that we can do on this expression
				term = (Term) termLocation.getObject();

				ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

				// With several terms, a node can move only when its term holds one pair, and then
				// the whole term moves.
				if (pairs.size() == 1) {
					retValue = moveSelectionOnRight(termLocation);
				}

			}

		} else {
			throw new AnalyticCalcException("Please select a term or node different from operation");
		}
		
		return retValue;

	}


	/** Returns the equation as "left = right". */
	@Override
	public String toString() {
		String str = leftExpression.toString() + " = " + rightExpression.toString();
		return str;
	}


	/**
	 * Runs sample equations through the factoring and term-moving operations and prints each
	 * result as "left = right".
	 */
	public static void main(String[] args) throws AnalyticCalcException {
		
		String left = "+2*a*b + 3*c*a";
		String right = "7*x + 3*b + 2*x";

		Equation equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(equation.toString());
		
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("b");
		System.out.println();
		System.out.println(equation.toString());
		
		equation.swapLeftRight();
		System.out.println();
		System.out.println(equation.toString());
		
		equation = new Equation(left, right);
		equation.factorLeftTerm(1);
		System.out.println();
		System.out.println(equation.toString());
		
		equation = new Equation(left, right);
		equation.factorRightTerm(1);
		System.out.println();
		System.out.println(equation.toString());
		
		left = "+2*a*b + 3*c*a";
		right = "a*exp(x) + 3*b + 2*y";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "+2*a*b + 3*c*a";
		right = "a*exp(2*x + 1) + 3*b + 2*y";
		equation = new Equation(left, right);
		
		equation.factorNodeOnLeft("x");
		
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "2*x+1";
		right = "log(2*b+3*c-3*b/a-2*y/a)";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "2*x^3";
		right = "log(2*b+3*c-3*b/a-2*y/a)";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b";
		right = "a^x";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b";
		right = "2*a^x";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b - 2*a^x";
		right = "a^x + 3";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b - 2*a^x";
		right = "a^x + 3";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("b");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b - sin(2*a^x)";
		right = "a^y + 3";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "2*a^x";
		right = "asin(-b+a^y+3)";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b^(4)+(32*x^2-207)";
		right = "20*a/b + 25*a*b";
		equation = new Equation(left, right);
		equation.factorNodeOnLeft("x");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(equation.toString());
		
		left = "b^(4)+(32*x^2-207)";
		right = "20*a/b + 25*a*b";
		equation = new Equation(left, right);
		Term term = equation.findTermInLeft("32*x^2");
		System.out.println();
		System.out.println(left + " = " + right);
		System.out.println(term.toString());
	}


}
