/*
 * Keeps a mathematical expression as an ordered list of signed Term objects and rewrites that list
 * in place through simplification passes, substitution, factoring and node consolidation. Text
 * enters through the AnalyticCalc parser. The passes (beautifyBase, beautify, preBeautify,
 * postBeautify, finalCalculation) call per-term Term methods in a fixed order and descend into
 * nested expressions held by EXPRESSION nodes, into the base and exponent of power nodes, and into
 * function arguments. add joins term lists directly, while subtract, multiply and divide render
 * both operands with toString, join them with an operator and parse the text again through calc.
 * Terms are often shared between Expression objects rather than copied, and several methods turn
 * off the static open-brackets flag of AnalyticCalc for one call and then restore the saved value.
 */
package mathlib.javaccTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mathlib.algebra.AnalyticCalcException;
import mathlib.algebra.ComplexNumber;
import mathlib.algebra.Element;
import mathlib.algebra.Term;
import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Location;

/**
 * Methods work on the mutable formula list, and nested Expression objects reached through nodes
 * are edited by the same methods. A Term shared between expressions (see add,
 * setExpression(Expression) and the copy constructor) therefore changes in all of them at once.
 */
public class Expression {
    
    /** 
    
    Class Expression is the core class of the math-lib. Expression represents a common mathematical expression of finite length.    
    For example
    <code>
    x^3 - sin(x)
    </code>
    Internally Expression is implemented in the form of a sum of Terms. Each Term is an array of 0 or more Nodes. Class Nodes - Tnode.java
    
    **/

    private class SetTermConsolidationHelper {

        /**
         * denomHelpers and nomHelpers are filled in lockstep by addHelper, so position d in one
         * list and position d in the other always come from the same formula term.
         * consolidateDenominators reads them in pairs by that position.
         */
        public ArrayList<TermConsolidationHelper> denomHelpers = new ArrayList<>();
        public ArrayList<TermConsolidationHelper> nomHelpers = new ArrayList<>();

        public void addDenom(TermConsolidationHelper helper) {
            denomHelpers.add(helper);
        }

        public void addNom(TermConsolidationHelper helper) {
            nomHelpers.add(helper);
        }

        /**
         * A helper joins a group when its term is Term.equal to any denominator already in the
         * group. The scan stops at the first match and returns false for an empty group.
         */
        public boolean containSimilarDenom(TermConsolidationHelper helperToFind) {

            for (TermConsolidationHelper helper : this.denomHelpers) {
                if (helper.term.equal(helperToFind.term)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same linear scan as containSimilarDenom, but over the numerators of the group.
         */
        public boolean containSimilarNom(TermConsolidationHelper helperToFind) {

            for (TermConsolidationHelper helper : this.nomHelpers) {
                if (helper.term.equal(helperToFind.term)) {
                    return true;
                }
            }
            return false;
        }


        /**
         * Looks a helper up by the formula index it was created with rather than by list position,
         * and returns null when no helper in the group came from that index.
         */
        public TermConsolidationHelper getDenom(int index) {

            for (TermConsolidationHelper helper : this.denomHelpers) {
                if (helper.index == index) {
                    return helper;
                }
            }
            return null;
        }

        public TermConsolidationHelper getNom(int index) {

            for (TermConsolidationHelper helper : this.nomHelpers) {
                if (helper.index == index) {
                    return helper;
                }
            }
            return null;
        }


        /**
         * Debug text: each helper renders as {index} term, numerators first and denominators
         * after.
         */
        @Override
        public String toString() {

            StringBuffer buf = new StringBuffer();
            buf.append("nominators: ");

            for (TermConsolidationHelper helper : this.nomHelpers) {
                buf.append(helper.toString());
            }

            buf.append("  denominators: ");

            for (TermConsolidationHelper helper : this.denomHelpers) {
                buf.append(helper.toString());
            }

            return buf.toString();
        }
    }

    /**
     * Pairs a numerator or denominator cut out of a formula term with that term's index in
     * formula, so the term it came from can be fetched again after grouping.
     */
    private class TermConsolidationHelper {
        public int index;
        public Term term;

        TermConsolidationHelper(int index, Term term) {
            this.index = index;
            this.term = term;
        }

        @Override
        public String toString() {
            return "{" + String.valueOf(index) + "} " + term.toString();
        }
    }

    /**
     * Holds a term list in a HashSet so equal() can remove matched terms. Lookups by value scan
     * with Term.equal, because the set's own contains relies on Term's equals and hashCode, which
     * need not agree with Term.equal.
     */
    public class SetTerms {

        private Set<Term> terms = new HashSet<>();

        public SetTerms(ArrayList<Term> arrayTerms) {
            terms.addAll(arrayTerms);
        }

        /**
         * Linear scan that returns true as soon as any stored term is Term.equal to otherTerm, and
         * false for an empty set.
         */
        public boolean containsObjectCompareValue(Term otherTerm) {
            for (Term term : terms) {
                if (term.equal(otherTerm)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the stored term itself, not the argument, so the caller can remove that exact
         * object from the set; null when nothing matches.
         */
        public Term getObjectWithSameValue(Term otherTerm) {
            for (Term term : terms) {
                if (term.equal(otherTerm)) {
                    return term;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            for (Term term : terms) {
                buf.append(term.toString());
            }
            return buf.toString();
        }
    }

    /**
     * Returns the single term itself, not a copy, so edits to it change this expression. Any other
     * count, including zero, gives null.
     */
    public Term collapseToTerm() {

        if (formula.size() == 1) {

            Term term = formula.get(0);

            return term;
        }

        return null;
    }

    /**
     * Goes one level further than collapseToTerm: null whenever the expression does not hold
     * exactly one term, otherwise whatever Term.collapseToNode yields for that term.
     */
    public Tnode collapseToNode() {

        Term term = collapseToTerm();

        if (term != null) {
            return term.collapseToNode();
        }
        return null;
    }

    /**
     * The additive terms in order. Each Term carries its own PLUS or MINUS operation, so the list
     * itself holds no sign nodes.
     */
    private ArrayList<Term> formula = new ArrayList<>();
    /**
     * Each Expression gets its own AnalyticCalc, used to parse strings and to evaluate rendered
     * text again. Field initialisers run before any constructor body, so the String constructor
     * can already use it.
     */
    private AnalyticCalc calc = new AnalyticCalc();
    /**
     * Written only by factorImplicit: the node it divided by, or null after a call that found no
     * single implicit dependence.
     */
    private Tnode implicitNode = null;

    public Tnode getImplicitNode() {
        return implicitNode;
    }

    public Expression() {

    }

    /**
     * Copies the term references, not the terms: both expressions get their own list but share
     * every Term object.
     */
    public Expression(Expression otherExp) {
        setExpression(otherExp);
    }

    /**
     * Each inner list is one term's nodes, optionally led by a + or - operation node; see
     * setExpression(ArrayList) for how rows become terms.
     */
    public Expression(ArrayList<ArrayList<Tnode>> exp) {
        setExpression(exp);
    }

    /**
     * Parses the text with calc and adopts the parsed terms; parse errors surface as
     * AnalyticCalcException.
     */
    public Expression(String strExp) throws AnalyticCalcException {
        Expression expression = calc.generateExpression(strExp);
        setExpression(expression);
    }

    /**
     * Assigns a fresh list instead of emptying the old one, so a list obtained earlier from
     * getExpressionTerms keeps its terms.
     */
    public void clear() {
        formula = new ArrayList<>();
    }

    public void addTerm(Term term) {
        formula.add(term);
    }

    /**
     * Appends the given Term objects themselves, so they become shared with the caller's list.
     */
    public void addTerms(ArrayList<Term> terms) {
        formula.addAll(terms);
    }

    /**
     * Only the upper bound is checked: an index at or past the end gives null, and a negative
     * index must not be passed.
     */
    public Term getTerm(int index) {
        if (index < formula.size()) {
            return formula.get(index);
        }
        return null;
    }

    /**
     * Function getNode returns first found node which is equal to the strNode.
     * 
     * @param: String strNode
     * @return Tnode the first node found of type Tnode of the string strNode
     *         passed to the function.
     */
    public Tnode getNode(String strNode) {

        for (Term term : formula) {
            Tnode node = term.getNode(strNode);
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    /**
     * Function findTermIndexContainingANode finds a term index which contains the
     * argument node and returns the index.
     * 
     * @param: Tnode node
     * @return: int the index of the term with the node. If none of the terms
     *          contain the node the return value is -1
     */
    public int findTermIndexContainingANode(Tnode node) {

        for (int k = 0; k < formula.size(); ++k) {
            Term term = formula.get(k);
            if (term.containsNode(node)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Function findTermContainingANode finds and returns the first term containing
     * the node.
     * 
     * @param: Tnode node
     * @return: Term that contains the node or null if none of the term
     *          contains the Node.
     */
    public Term findTermConainingANode(Tnode node) {

        for (Term term : formula) {
            if (term.containsNode(node)) {
                return term;
            }
        }

        return null;
    }

    /**
     * Function findTermContainingANode finds and returns the first term containing
     * the node strNode.
     * 
     * @param: String strNode
     * @return: Term that contains the node strNode or null if none of the term
     *          contains the Node.
     */
    public Term findTermConainingANode(String strNode) {

        for (Term term : formula) {
            if (term.containsNode(strNode)) {
                return term;
            }
        }

        return null;
    }

    /**
     * Function isEmpty checks whether the expression has no terms.
     * 
     * @return: true if the expression contains no terms.
     */
    public boolean isEmpty() {

        if (formula.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Function equal checks if two expressions are equal. The function compares
     * internal terms regardless of the order and regardles of there signs (whether
     * operation for term is PLUS OR MINUS.) Nodes inside the terms however must be
     * ordered equal.
     * 
     * @param: Expression expression Other expression
     * @return: Boolean value whether the two expressions are equal.
     */
    public boolean equal(Expression expression) {

        // Both sides are wrapped in SetTerms copies so matched terms can be removed without
        // touching either formula list.
        SetTerms thisTerms = new SetTerms(this.formula);
        SetTerms otherTerms = new SetTerms(expression.formula);

        // Each round takes one term from the other side, removes it together with a Term.equal
        // partner from this side, and restarts. The loop ends when the other side is empty (done
        // stays true), or the method returns false at the first unmatched term.
        while (true) {

            boolean done = true;

            for (Term otherTerm : otherTerms.terms) {
                {
                    Term found = thisTerms.getObjectWithSameValue(otherTerm);
                    if (found == null) {
                        return false;
                    }
                    thisTerms.terms.remove(found);
                    otherTerms.terms.remove(otherTerm);
                    done = false;
                }
                // Leaving after the first element avoids going on iterating a HashSet that was
                // just modified, which its fail-fast iterator would reject with
                // ConcurrentModificationException.
                break;
            }

            if (done) {
                break;
            }
        }

        // Leftover terms on this side mean it had more terms. For example, {a, b} against {a} ends
        // with b left and yields false, while {a, b} against {b, a} empties both sets and yields
        // true.
        if ((thisTerms.terms.isEmpty()) && (otherTerms.terms.isEmpty())) {
            return true;
        }

        return false;
    }

    public void setExpression(ArrayList<ArrayList<Tnode>> exp) {

        // Rows replace the current content rather than being appended to it.
        this.clear();

        for (ArrayList<Tnode> array : exp) {

            // Empty rows produce no term.
            if (array.size() > 0) {
                Tnode node = array.get(0);

                // A leading + node is dropped and becomes the term's PLUS operation; for example,
                // row [+, x] gives a PLUS term [x].
                if ((node.type.equals(Element.ElementType.OPERATION)) && (node.identifier.equals("+"))) {

                    // Unary plus sign

                    ArrayList<Tnode> withoutSign = new ArrayList<Tnode>();
                    // The row is copied before the sign node is removed, so the caller's list
                    // keeps its leading node.
                    withoutSign.addAll(array);
                    withoutSign.remove(0);

                    Term term = new Term(Term.Operation.PLUS, withoutSign);
                    formula.add(term);
                } else if ((node.type.equals(Element.ElementType.OPERATION)) && (node.identifier.equals("-"))) {

                    // Unary minus sign

                    ArrayList<Tnode> withoutSign = new ArrayList<Tnode>();
                    withoutSign.addAll(array);
                    withoutSign.remove(0);

                    // Row [-, 3, *, x] becomes a MINUS term with nodes [3, *, x].
                    Term term = new Term(Term.Operation.MINUS, withoutSign);
                    formula.add(term);

                } else if (!node.type.equals(Element.ElementType.OPERATION)) {
                    // A row starting with a non-operation node becomes a PLUS term that holds the
                    // row list itself, uncopied. Rows starting with any other operation, such as
                    // *, match none of the three branches and are dropped.
                    Term term = new Term(Term.Operation.PLUS, array);
                    formula.add(term);
                }
            }
        }
    }

    public void setExpression(Expression otherExp) {
        this.clear();
        // Adopts the other expression's Term objects by reference in a new list, so the two
        // expressions share terms afterwards.
        this.formula.addAll(otherExp.formula);
    }

    public void setExpressionTerms(ArrayList<Term> terms) {
        // Keeps the caller's list itself as formula, so later additions through either reference
        // are seen by both; clone() relies on this.
        formula = terms;
    }

    public ArrayList<ArrayList<Tnode>> getExpression() {

        // Builds one node list per term from Term.getElements. The outer list is new; the inner
        // lists are whatever getElements returns.
        ArrayList<ArrayList<Tnode>> newExp = new ArrayList<>();

        for (Term term : this.formula) {
            ArrayList<Tnode> elements = term.getElements();
            newExp.add(elements);
        }

        return newExp;
    }

    public ArrayList<Term> getExpressionTerms() {
        // Returns the live formula list, so callers that add or remove through it change this
        // expression directly.
        return this.formula;
    }

    @Override
    public Expression clone() {

        // Unlike the copy constructor, each term is cloned with Term.clone, so edits to the
        // result's terms leave this expression alone.
        Expression newExp = new Expression();
        ArrayList<Term> newTerms = new ArrayList<>();

        // newTerms is registered before it is filled, which works only because setExpressionTerms
        // keeps the list reference.
        newExp.setExpressionTerms(newTerms);

        for (Term term : formula) {
            Term newTerm = term.clone();
            newTerms.add(newTerm);
        }

        return newExp;
    }

    /**
     * True only when every term reports a numerical value. An empty expression passes vacuously,
     * though getNumericalValue then returns null.
     */
    public boolean hasNumericalValue() {

        for (Term term : formula) {
            if (!term.hasNumericalValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Expects hasNumericalValue to be true, and adds each term's value with its sign; for example,
     * a PLUS 5 and a MINUS 2 give 3.0.
     */
    public Double getNumericalValue() {

        // No terms means no value at all, rather than zero.
        if (formula.size() == 0) {
            return null;
        }

        Double result = 0.0;

        for (Term term : formula) {
            Double termValue = term.getNumericalValue();

            // Operations other than PLUS and MINUS leave the running total unchanged.
            if (term.getOperation().equals(Term.Operation.PLUS)) {
                result = result + termValue;
            } else if (term.getOperation().equals(Term.Operation.MINUS)) {
                result = result - termValue;
            }
        }

        return result;
    }

    public boolean isOneTermExpression() {

        if (formula.size() == 1) {
            return true;
        }

        return false;
    }

    /**
     * Applies Term.combineMultiTerms to each term in place; the term list itself does not change.
     */
    public void combineMultiTerms() throws AnalyticCalcException {

        for (Term multi : formula) {
            multi.combineMultiTerms();
        }
    }

    /**
     * Runs combineAdditiveTerms on every nested expression before the outer level is combined, so
     * inner sums are already merged when outer terms are compared.
     */
    private void combineAdditiveTermsDeep() throws AnalyticCalcException {

        for (Term term : formula) {

            for (Tnode node : term.getElements()) {

                // Branch order matters: power nodes are tested before the generic FUNCTION branch,
                // so their base and exponent are handled as such and not as an argument list.
                if (node.type.equals(Element.ElementType.EXPRESSION)) {
                    node.expression.combineAdditiveTerms();
                } else if (node.isPowerNode()) {

                    // Find the base and power of the node
                    Tnode base = node.getBaseOfPowerNode();
                    Tnode power = node.getPowerOfPowerNode();

                    if (base.type.equals(Element.ElementType.EXPRESSION)) {
                        base.expression.combineAdditiveTerms();
                    }

                    if (power.type.equals(Element.ElementType.EXPRESSION)) {
                        power.expression.combineAdditiveTerms();
                    }
                } else if (node.type.equals(Element.ElementType.FUNCTION)) {
                    ArrayList<Expression> args = node.getArgExpressions();

                    for (Expression expression : args) {
                        expression.combineAdditiveTerms();
                    }
                }
            }
        }
    }

    /**
     * Repeatedly finds two distinct Term.similar terms, removes both and appends the single term
     * returned by addSimilarTerms, until a full scan finds no similar pair. For example, 2*x, y,
     * 3*x ends as y followed by the merged x term.
     */
    public void combineAdditiveTerms() throws AnalyticCalcException {

        combineAdditiveTermsDeep();

        boolean hadCombinedOne = false;

        do {

            hadCombinedOne = false;

            for (Term multi1 : formula) {

                for (Term multi2 : formula) {
                    // The equals test keeps a term from being paired with itself.
                    if (!multi2.equals(multi1)) {

                        boolean similar = multi1.similar(multi2);
                        if (similar) {

                            // cancel the two Multiplication objects and create a new Multiplication object
                            // with the
                            // factor
                            // being the sum of the two and the operation sign being the one of the
                            // multi1.

                            formula.remove(multi1);
                            // Both terms are removed before the merged term is appended, so the
                            // merged term goes to the end of the list.
                            formula.remove(multi2);

                            Term combinedMulti = multi1.addSimilarTerms(multi2);

                            formula.add(combinedMulti);

                            hadCombinedOne = true;
                            // The list was just modified, so both loops are left at once and the
                            // do-while starts a fresh scan. Continuing the for-each would hit
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                if (hadCombinedOne) {
                    break;
                }
            }
        } while (hadCombinedOne);
    }

    /**
     * Per-term delegation to Term.combineAllNumbersInOne; resolveTermSigns below makes the same
     * call.
     */
    public void combineAllNumbersInOneInTerms() {

        for (Term multi : formula) {
            multi.combineAllNumbersInOne();
        }
    }

    /**
     * Performs the same per-term Term.combineAllNumbersInOne call as
     * combineAllNumbersInOneInTerms; the pipelines below use this method after beautify.
     */
    public void resolveTermSigns() {

        for (Term multi : formula) {
            multi.combineAllNumbersInOne();
        }
    }

    /**
     * cancelTermNodes, removeTermOnes and processPowers each hand every term to the matching Term
     * method. Of the three, only cancelTermNodes declares AnalyticCalcException.
     */
    public void cancelTermNodes() throws AnalyticCalcException {
        for (Term multi : formula) {
            multi.cancelTermNodes();
        }
    }

    public void removeTermOnes() {
        for (Term multi : formula) {
            multi.removeOnes();
        }
    }

    public void processPowers() {
        for (Term term : formula) {
            term.processPowers();
        }
    }

    /**
     * Runs the full beautify pass, then four cheaper clean-ups. removeTermsWithZeroValue comes
     * last so it sees terms already reduced to zero by simplifyZeroMultiplication.
     */
    public void preBeautify(boolean skipConsolidationDenom) throws AnalyticCalcException {

        beautify(skipConsolidationDenom);

        resolveTermSigns();
        removeTermOnes();
        simplifyZeroMultiplication();
        removeTermsWithZeroValue();
    }


    /**
     * Like preBeautify, but also merges factors, folds sin^2 plus cos^2, and combines additive
     * terms again afterwards, since the folding appends new constant terms that may combine with
     * others.
     */
    public void postBeautify(boolean skipConsolidationDenom) throws AnalyticCalcException {

        beautify(skipConsolidationDenom);

        combineMultiTerms();
        resolveTermSigns();
        removeTermOnes();
        simplifyZeroMultiplication();
        sinAndCosSquared();
        combineAdditiveTerms();
        removeTermsWithZeroValue();
    }

    /**
     * beautifyBase runs first, then additive combining. Denominator consolidation is optional
     * through the flag, and replacePowerNodesOnIntPowerWithMulti runs last, after every other step
     * has seen the power nodes.
     */
    public void beautify(boolean skipConsolidationDenom) throws AnalyticCalcException {

        beautifyBase();

        combineAdditiveTerms();

        if (!skipConsolidationDenom) {
            consolidateDenominators();
        }

        replacePowerNodesOnIntPowerWithMulti();
    }

    public void transformPowerNodesWithNegativeBase() throws AnalyticCalcException {

        for (Term term : this.getExpressionTerms()) {
            term.transformPowerNodesWithNegativeBase();
        }
    }

    /**
     * Splices terms that consist of a single EXPRESSION node into this formula, turning a - (b +
     * c) into a - b - c. With exactly one term, the same unwrapping replaces the whole formula.
     */
    private void simplifyOneTermExpression() {

        // Covers both the multi-term case and the empty case; with no terms nothing is found, and
        // the method returns with formula unchanged.
        if (this.formula.size() != 1) {

            ArrayList<Term> newFormula = new ArrayList<>();
            boolean found = false;

            for (Term term : formula) {

                if (term.getElements().size() == 1) {
                    Tnode node = term.getElements().get(0);

                    if (node.type.equals(Element.ElementType.EXPRESSION)) {
                        found = true;
                        Term.Operation operation = term.getOperation();
                        Expression expression = node.expression;
                        // A MINUS term passes its sign on by toggling every inner term. This flips
                        // the nested expression in place, so that expression changes even though
                        // its wrapper term is discarded.
                        if (operation.equals(Term.Operation.MINUS)) {
                            expression.toggleTermSigns();
                        }
                        newFormula.addAll(expression.formula);
                    } else {
                        newFormula.add(term);
                    }
                } else {
                    newFormula.add(term);
                }
            }

            // The list is rebuilt only when at least one term was unwrapped; otherwise the
            // existing list object is kept.
            if (found) {
                this.clear();
                this.formula.addAll(newFormula);
            }
            return;
        }

        Term term = this.formula.get(0);

        if (term.getElements().size() == 1) {
            Tnode node = term.getElements().get(0);

            if (node.type.equals(Element.ElementType.EXPRESSION)) {

                // The wrapper term is removed first and the inner terms are appended; for example,
                // -(x - y) as the only term becomes -x + y.
                this.removeTerm(term);

                if (term.getOperation() == Term.Operation.MINUS) {
                    node.expression.toggleTermSigns();
                }
                this.formula.addAll(node.expression.getExpressionTerms());
            }
        }
    }


    /**
     * Replaces EXPRESSION nodes that hold one term with one node by that inner node, and recurses
     * into larger nested expressions, power bases and exponents, and function arguments.
     */
    private void simplifyExpressionNodes() {


        for (Term term : formula) {

            for (Tnode node : term.getElements()) {
                if (node.type.equals(Element.ElementType.EXPRESSION)) {
                    // For x*(-y), the inner node y is copied into the wrapper node and the outer
                    // term's sign flips, so the term becomes -x*y.
                    if (node.expression.isOneTermOneNodeExpression()) {
                        boolean changeSign = simplifyNode(node);
                        if (changeSign) {
                            term.togleOperationSign();
                        }
                    } else {
                        node.expression.simplifyExpressionNodes();
                    }
                } else if (node.isPowerNode()) {

                    // Find the base and power of the node

                    Tnode base = node.getBaseOfPowerNode();
                    Tnode power = node.getPowerOfPowerNode();

                    // Inside a power, only a PLUS inner term is unwrapped, because a sign cannot
                    // leave a base or exponent the way it leaves a plain factor: (-x)^2 is not
                    // -(x^2).
                    if (base.type.equals(Element.ElementType.EXPRESSION)) {
                        // TOOD: to simplify the base expression when it is one term with one plus node
                        // that
                        // is an expression.

                        if (base.expression.isOneTermOneNodeExpression()) {
                            Term trm = base.expression.getExpressionTerms().get(0);
                            if (trm.getOperation() == Term.Operation.PLUS) {
                                simplifyNode(base);
                            }
                        } else {
                            base.expression.simplifyExpressionNodes();
                        }
                    }

                    if (power.type.equals(Element.ElementType.EXPRESSION)) {
                        // TOOD: to simplify the power expression when it is one term with one plus node
                        // that
                        // is an expression.
                        if (power.expression.isOneTermOneNodeExpression()) {
                            Term trm = power.expression.getExpressionTerms().get(0);
                            if (trm.getOperation() == Term.Operation.PLUS) {
                                simplifyNode(power);
                            }
                        } else {
                            power.expression.simplifyExpressionNodes();
                        }
                    }

                } else if (node.type.equals(Element.ElementType.FUNCTION)) {
                    // Function arguments are always recursed into and never collapsed at this
                    // level.
                    ArrayList<Expression> args = node.getArgExpressions();

                    for (Expression expression : args) {
                        expression.simplifyExpressionNodes();
                    }
                }
            }
        }
    }

    /**
     * Copies the only node of the node's nested expression onto the node with makeEqualTo, and
     * reports whether that inner term was MINUS; callers must flip their own term's sign on true.
     * Requires one term with at least one element, which isOneTermOneNodeExpression checks.
     */
    private boolean simplifyNode(Tnode node) {

        Term term = node.expression.getExpressionTerms().get(0);
        Tnode finalNode = term.getElements().get(0);

        node.makeEqualTo(finalNode);

        if (term.getOperation() == Term.Operation.MINUS) {
            return true;
        }

        return false;
    }

    /**
     * True for exactly one term holding exactly one element.
     */
    private boolean isOneTermOneNodeExpression() {

        if (this.isOneTermExpression()) {
            Term term = this.formula.get(0);

            if (term.getElements().size() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the structural simplifications, then a first round of per-term rules, then
     * complex-number and power-of-power evaluation, then a second round of per-term rules over the
     * changed terms. Finally it repeats simplifyExpressionNodes and simplifyOneTermExpression over
     * the result.
     */
    public void beautifyBase() throws AnalyticCalcException {

        simplifyExpressionNodes();
        simplifyOneTermExpression();
        // Function arguments are rebuilt from their text before the per-term rules run.
        beautifyFuncArgs();

        for (Term term : this.getExpressionTerms()) {

            term.zeroMultiplication();
            term.oneOnPower();
            term.zeroOnPower();
            term.risedToPowerOne();
            term.risedToPowerZero();
            term.calcelInverseFunctions();
            term.processPowers();

            // move the powers attached to Numberic nodes into the appropriate node as
            // Fraction or Decimal object.
            term.combineNumbersWithPowerNodes();
        }

        // Both calls rewrite term structure, splitting complex powers into parts and flattening
        // nested powers, so the second round below applies the per-term rules again to their
        // output.
        calcComplexExpressions(); // here we put all nodes with complex numbers together
        calcPowers();

        // The second round leaves out risedToPowerZero and adds number combining, collapsing, node
        // cancelling and resolve_i_onPower. combineNumbersWithPowerNodes again comes last for each
        // term.
        for (Term term : this.getExpressionTerms()) {

            term.zeroMultiplication();
            term.oneOnPower();
            term.zeroOnPower();
            term.risedToPowerOne();
            term.calcelInverseFunctions();
            term.processPowers();

            term.combineAllNumbersInOne();
            term.collapseAllNodesOfTypeOneTermExpression();
            term.cancelTermNodes();

            term.resolve_i_onPower();

            // move the powers attached to Numberic nodes into the appropriate node as
            // Fraction or Decimal object.
            term.combineNumbersWithPowerNodes();
        }

        simplifyExpressionNodes();
        simplifyOneTermExpression();
        simplifyTerms();
    }

    /**
     * Works depth-first: arguments of every non-power function are finished before this level
     * combines factors and sums and applies beautifyFinal.
     */
    public void finalCalculation() throws AnalyticCalcException {

        calcFinalFuncArgs();

        combineMultiTerms();
        combineAdditiveTerms();
        beautifyFinal();
    }

    private void calcFinalFuncArgs() throws AnalyticCalcException {

        for (Term term : this.getExpressionTerms()) {

            for (Tnode node : term.getElements()) {

                // Power nodes are FUNCTION nodes named ^ (main builds one that way), so excluding
                // ^ keeps bases and exponents out of this argument pass.
                if (((node.type == Element.ElementType.FUNCTION) && (!node.identifier.equals("^")))) {
                    ArrayList<Expression> expressions = node.getArgExpressions();

                    for (Expression exp : expressions) {

                        exp.finalCalculation();
                    }
                }
            }
        }
    }

    /**
     * A lighter end pass: for each term only oneOnPower and calcelInverseFunctions, then sign,
     * one, zero-product and zero-term clean-up in that order.
     */
    public void beautifyFinal() {

        for (Term term : this.getExpressionTerms()) {

            term.oneOnPower();
            term.calcelInverseFunctions();
        }

        resolveTermSigns();
        removeTermOnes();
        simplifyZeroMultiplication();
        removeTermsWithZeroValue();
    }


    /**
     * Returns the powerVal-th root of a numerical base as a new expression, or null when powerVal
     * is 0 or the base has no numerical value. For a negative base, the parity of
     * powerVal.intValue() picks the branch, so 2.5 counts as even.
     */
    public Expression buildRootNode(Expression base, Double powerVal) throws AnalyticCalcException {

        if (powerVal == 0) {
            return null;
        }

        if (base.hasNumericalValue()) {
            Double baseVal = base.getNumericalValue();
            Double result;

            if (baseVal < 0) {

                // rewrite the expression in the form :
                // a*cos(b) + i*a*sin(b)

                if ((powerVal.intValue() & 1) == 0) {


                    // Even root of a negative number: magnitude |base|^(1/n) with angle pi/n,
                    // rendered as text and parsed. For example, base -4 with power 2 gives the
                    // text 2.0 * 0.0 + i * 2.0 * 1.0.
                    Double result1 = Math.pow(-baseVal, 1 / powerVal);
                    Double result2 = null;

                    // For square roots, cos(pi/2) is set to an exact 0.0, because Math.cos(Math.PI
                    // / 2) returns a tiny non-zero double rather than zero.
                    if (powerVal == 2) {
                        result2 = 0.0;
                    } else {
                        result2 = Math.cos(Math.PI / powerVal);
                    }

                    Double result3 = Math.sin(Math.PI / powerVal);

                    String strExp = result1.toString() + " * " + result2.toString() + " + i * " + result1.toString() + " * " + result3.toString();
                    Expression expression = calc.generateExpression(strExp);
                    return expression;

                } else {
                    // An odd root of a negative number stays real as -(|base|^(1/n)); base -27
                    // with power 3 gives -3.0, up to floating-point rounding.
                    result = Math.pow(-baseVal, 1 / powerVal) * -1.0;

                    Tnode node = new Tnode(Element.ElementType.DOUBLE, result);
                    Term term = new Term(node);
                    Expression expression = new Expression();
                    expression.addTerm(term);

                    return expression;
                }

            } else {
                // A non-negative base gives plain Math.pow(base, 1/n) wrapped in a one-term
                // expression; base 9 with power 2 gives 3.0.
                result = Math.pow(baseVal, 1 / powerVal);

                Tnode node = new Tnode(Element.ElementType.DOUBLE, result);
                Term term = new Term(node);
                Expression expression = new Expression();
                expression.addTerm(term);

                return expression;
            }
        }

        return null;
    }

    /**
     * Hands each term to Term.calcRationalNumbers.
     */
    public void finalCalc() {

        for (Term term : this.getExpressionTerms()) {
            term.calcRationalNumbers();
        }
    }

    /**
     * Splits each term whose power node has complex values for both base and exponent into a
     * real-part term and an imaginary-part term, the latter multiplied by i. One such power is
     * handled per pass, and passes repeat until a full scan changes nothing.
     */
    public void calcComplexExpressions() {

        boolean done = true;


        do {

            // done is reset for each pass and set false as soon as one term is split; that term is
            // replaced and the pass restarts, because the formula list changed under the iterator.
            done = true;

            for (Term term : this.getExpressionTerms()) {

                // Two copies are built side by side: termreal receives the real part of the
                // evaluated power, and termimag receives its imaginary part followed by * i. Both
                // take the source term's sign.
                Term termcomplex = new Term();
                Term termreal = new Term();
                Term termimag = new Term();
                termreal.setOperation(term.getOperation());
                termimag.setOperation(term.getOperation());

                // makePairNodesArray yields (operator, value) pairs, so every copy step below
                // appends the operator and then the value.
                ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

                boolean realChanged = false;
                boolean imagChanged = false;


                for (int k = 0; k < pairs.size(); ++k) {

                    Term.PairNodes pair = pairs.get(k);

                    // Ordinary factors go into both copies unchanged.
                    if (!pair.nodeVal.isPowerNode()) {

                        termreal.addElement(pair.nodeOper);
                        termreal.addElement(pair.nodeVal);
                        termimag.addElement(pair.nodeOper);
                        termimag.addElement(pair.nodeVal);

                    } else {

                        Tnode base = pair.nodeVal.getBaseOfPowerNode();
                        Tnode power = pair.nodeVal.getPowerOfPowerNode();

                        ComplexNumber baseValueComplex = base.getComplexValue();
                        ComplexNumber powerValueComplex = power.getComplexValue();

                        // The whole power is evaluated only when both its base and its exponent
                        // have a complex value; otherwise the pair is copied unchanged.
                        if ((baseValueComplex != null) && (powerValueComplex != null)) {

                            ComplexNumber res = pair.nodeVal.getComplexValue();
                            Tnode oper = pair.nodeOper;
                            // A divided power is turned into multiplication by its reciprocal, so
                            // the split parts can be attached with *.
                            if (oper.identifier.equals("/")) {
                                // x/(a+b*i) = x*(1/(a+b*i))
                                res = new ComplexNumber(1.0).divide(res);
                                oper = new Tnode(Element.ElementType.OPERATION, "*");
                            }
                            Double real = res.getReal();
                            Double imaginary = res.getImaginary();

                            Tnode nodeReal = null;
                            Tnode nodeImag = null;

                            // A zero part produces no term. A value of 0+2i adds only the
                            // imaginary copy, ending in * 2.0 * i, while a value of 3+4i yields
                            // one copy ending in * 3.0 and one ending in * 4.0 * i.
                            if (real != 0) {

                                nodeReal = new Tnode(Element.ElementType.DOUBLE, real);
                                termreal.addElement(oper);
                                termreal.addElement(nodeReal);

                                realChanged = true;
                                done = false;
                            }


                            if (imaginary != 0) {
                                nodeImag = new Tnode(Element.ElementType.DOUBLE, imaginary);
                                termimag.addElement(oper);
                                termimag.addElement(nodeImag);

                                Tnode nodei = new Tnode(Element.ElementType.IDENTIFIER, "i");
                                termimag.addElement(oper);
                                termimag.addElement(nodei);

                                imagChanged = true;
                                done = false;
                            }

                            // If both parts were zero, done is still true in this pass and the
                            // power is kept as it was.
                            if (done) {
                                termreal.addElement(pair.nodeOper);
                                termreal.addElement(pair.nodeVal);
                                termimag.addElement(pair.nodeOper);
                                termimag.addElement(pair.nodeVal);
                            } else {

                                // After the first evaluated power, the remaining pairs are copied
                                // and the pair loop is left, so each pass evaluates at most one
                                // power per term; later powers are handled in the next pass.
                                for (int n = k + 1; n < pairs.size(); ++n) {
                                    Term.PairNodes p = pairs.get(n);
                                    termreal.addElement(p.nodeOper);
                                    termreal.addElement(p.nodeVal);
                                    termimag.addElement(p.nodeOper);
                                    termimag.addElement(p.nodeVal);
                                }
                            }

                        } else {
                            termreal.addElement(pair.nodeOper);
                            termreal.addElement(pair.nodeVal);
                            termimag.addElement(pair.nodeOper);
                            termimag.addElement(pair.nodeVal);
                        }
                    }
                    
                    if (! done) {
                        break;
                    }
                }

                if (!done) {
                    // The source term is replaced only by the copies whose part was non-zero, and
                    // these are appended at the end of the formula.
                    this.formula.remove(term);

                    if (realChanged) {
                        termreal.removeStarNodeInFront();
                        this.formula.add(termreal);
                    }
                    if (imagChanged) {
                        termimag.removeStarNodeInFront();
                        this.formula.add(termimag);
                    }

                    break;
                }

            }

        } while (!done);
    }

    /**
     * Flattens a power whose base is itself a power, (a^b)^c, into a^(b*c) by multiplying the two
     * exponent expressions. Only one level is flattened per call, so ((a^b)^c)^d becomes
     * (a^b)^(c*d).
     */
    private void calcPowers() throws AnalyticCalcException {

        for (Term term : formula) {
            for (Tnode node : term.getElements()) {


                if (node.isPowerNode()) {


                    // Find the base and power of the node
                    Tnode base = node.getBaseOfPowerNode();
                    Tnode power = node.getPowerOfPowerNode();


                    if (base.isPowerNode()) {

                        Tnode baseOfBase = base.getBaseOfPowerNode();
                        Tnode powerOfBase = base.getPowerOfPowerNode();

                        Expression powerExpr = calc.makeExpression(power);
                        Expression powerOfBaseExpr = calc.makeExpression(powerOfBase);

                        // multiply renders both exponents as text and parses the product, so the
                        // new exponent is a freshly built expression.
                        Expression multiPower = powerExpr.multiply(powerOfBaseExpr);

                        Tnode newPower = new Tnode(Element.ElementType.EXPRESSION, multiPower);

                        // we place the inner power expression into the new expression
                        node.clearFunctionArguments();

                        // The power node is rebuilt in place: its arguments are cleared, then the
                        // base is added first and the exponent second, the same order main uses to
                        // build a power node.
                        node.addFunctionArgument(baseOfBase);
                        node.addFunctionArgument(newPower);
                    }

                }
            }
        }

    }

    /**
     * Post-beautifies every nested expression node and every expression that is a power base or
     * exponent, then beautifies and post-beautifies this level. postBeautify itself starts with
     * beautify, so this level is beautified twice.
     */
    public void beautifyExpressionsInNodes(boolean skipConsolidationDenom) throws AnalyticCalcException {

        for (Term term : this.getExpressionTerms()) {

            ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

            for (Term.PairNodes pair : pairs) {
                if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
                    pair.nodeVal.expression.postBeautify(skipConsolidationDenom);
                } else if (pair.nodeVal.isPowerNode()) {

                    // Find the base and power of the node
                    Tnode base = pair.nodeVal.getBaseOfPowerNode();

                    if (base.type.equals(Element.ElementType.EXPRESSION)) {
                        base.expression.postBeautify(skipConsolidationDenom);
                    }

                    Tnode power = pair.nodeVal.getPowerOfPowerNode();

                    if (power.type.equals(Element.ElementType.EXPRESSION)) {
                        power.expression.postBeautify(skipConsolidationDenom);
                    }
                }
            }
        }

        this.beautify(skipConsolidationDenom);
        this.postBeautify(skipConsolidationDenom);


    }

    /**
     * Applies Term.zeroMultiplication to every term.
     */
    private void simplifyZeroMultiplication() {

        for (Term term : formula) {
            term.zeroMultiplication();
        }
    }

    /**
     * Drops terms whose numerical value is 0 but never removes the last remaining term, so 0 + 0
     * ends as a single zero term rather than an empty expression.
     */
    private void removeTermsWithZeroValue() {

        // Walking from the end keeps the indices of unvisited terms valid after a removal.
        for (int k = formula.size() - 1; k >= 0; --k) {

            Term term = formula.get(k);

            if (term.hasNumericalValue()) {
                if (term.getNumericalValue() == 0) {


                    if (formula.size() > 1) {
                        formula.remove(k);
                    }
                }
            }
        }
    }


    public boolean removeTerm(Term term) {
        // Removes the first term that equals the argument and reports whether one was found.
        return formula.remove(term);
    }

    public void replacePowerNodesOnIntPowerWithMulti() {

        for (Term term : this.getExpressionTerms()) {

            term.replacePowerNodesOnIntPowerWithMulti();
        }
    }

    /**
     * Rebuilds each argument of every non-power function by rendering it to text and passing that
     * text to calc.evaluateToNodes, then replaces the node's whole argument list with the new
     * expressions.
     */
    private void beautifyFuncArgs() throws AnalyticCalcException {

        for (Term term : this.getExpressionTerms()) {

            for (Tnode node : term.getElements()) {

                if (((node.type == Element.ElementType.FUNCTION) && (!node.identifier.equals("^")))) {
                    ArrayList<Expression> expressions = node.getArgExpressions();
                    ArrayList<Expression> newExpressions = new ArrayList<>();

                    for (Expression exp : expressions) {

                        Expression newExp = calc.evaluateToNodes(exp.toString());
                        newExpressions.add(newExp);
                    }
                    node.setArgExpressions(newExpressions);
                }
            }
        }
    }

    /**
     * Folds a term with sin(u)^2 and a term with cos(u)^2 that have equal arguments and the same
     * sign into one constant term 1.0 of that sign. For example, sin(x)^2 + cos(x)^2 + y becomes y
     * + 1, and -sin(x)^2 - cos(x)^2 becomes -1; pairs with opposite signs are left.
     */
    public void sinAndCosSquared() {

        ArrayList<Term> sinTerms = new ArrayList<Term>();
        ArrayList<Expression> sinArgs = new ArrayList<Expression>();
        ArrayList<Term> cosTerms = new ArrayList<Term>();
        ArrayList<Expression> cosArgs = new ArrayList<Expression>();

        for (Term term : formula) {
            // Only terms passing isOneFactorTerm are considered. sinTerms and sinArgs, and
            // likewise cosTerms and cosArgs, are parallel lists: entry k of an argument list
            // belongs to entry k of its term list.
            if (term.isOneFactorTerm()) {

                ArrayList<Tnode> elements = term.getAllElements();

                for (Tnode node : elements) {

                    if (node.isPowerNode()) {

                        // Find the base and power of the node
                        Tnode base = node.getBaseOfPowerNode();
                        Tnode power = node.getPowerOfPowerNode();

                        if (base.type.equals(Element.ElementType.FUNCTION)) {

                            ArrayList<Expression> args = base.getArgExpressions();
                            if (args.size() == 1) {
                                Expression arg = args.get(0);

                                // The exponent must evaluate to exactly 2.0, and the function must
                                // take one argument.
                                if ((power.hasNumericalValue()) && (power.getNumericalValue() == 2.0)) {
                                    if (base.identifier.equals("sin")) {
                                        sinTerms.add(term);
                                        sinArgs.add(arg);
                                    } else if (base.identifier.equals("cos")) {
                                        cosTerms.add(term);
                                        cosArgs.add(arg);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        boolean notDone = false;

        do {
            notDone = false;
            for (int k = 0; k < sinArgs.size(); ++k) {
                Expression expressionSin = sinArgs.get(k);

                for (int n = 0; n < cosArgs.size(); ++n) {
                    Expression expressionCos = cosArgs.get(n);

                    // Arguments are compared with Expression.equal, so the order of their terms
                    // does not matter.
                    if (expressionSin.equal(expressionCos)) {
                        Term termSin = sinTerms.get(k);
                        Term termCos = cosTerms.get(n);

                        Term.Operation operSin = termSin.getOperation();
                        Term.Operation operCos = termCos.getOperation();

                        if (operSin.equals(operCos)) {
                            ArrayList<Tnode> nodes = new ArrayList<>();

                            Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
                            nodes.add(node);

                            Term term = new Term(operSin, nodes);

                            // The new constant term is appended at the end; the removed terms'
                            // positions are not reused.
                            formula.remove(termCos);
                            formula.remove(termSin);

                            formula.add(term);

                            // Entries are removed from all four lists at the same indices to keep
                            // them parallel. Because indices shift, both loops stop and the
                            // do-while scans again from the start.
                            sinTerms.remove(k);
                            sinArgs.remove(k);
                            cosTerms.remove(n);
                            cosArgs.remove(n);

                            notDone = true;
                            break;
                        }
                    }
                }

                if (notDone) {
                    break;
                }
            }
        } while (notDone);
    }

    public boolean isDependingOnVariable(String var) {

        for (Term term : formula) {
            if (term.isDependingOnVariable(var)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Groups terms whose denominators are Term.equal and rewrites each group of two or more as one
     * term: an expression node of the summed numerators, then *, then the elements of the group's
     * denominator term. Terms without a denominator and one-member groups stay as they are.
     */
    public void consolidateDenominators() throws AnalyticCalcException {

        ArrayList<Term> formulaSaved = new ArrayList<Term>();
        formulaSaved.addAll(this.formula);

        ArrayList<Term> newFormula = new ArrayList<Term>();

        ArrayList<SetTermConsolidationHelper> helpersGrouped = new ArrayList<>();


        for (int k = 0; k < formula.size(); ++k) {

            Term term = formula.get(k);

            Term termDenom = term.getDenominatorAsTerm();
            Term termNom = term.getNominatorAsTerm();

            // getDenominatorAsTerm returning null marks a term with no denominator. Such terms go
            // straight into the new formula, ahead of all grouped terms.
            if (termDenom != null) {

                TermConsolidationHelper nomHelper = new TermConsolidationHelper(k, termNom);
                TermConsolidationHelper denomHelper = new TermConsolidationHelper(k, termDenom);

                addHelper(nomHelper, denomHelper, helpersGrouped);

            } else {
                newFormula.add(term);
            }
        }

        TermConsolidationHelper denomHelper = null;
        TermConsolidationHelper nomHelper = null;

        for (SetTermConsolidationHelper helpers : helpersGrouped) {

            // The numerators of the group are collected in list order. After the loop, denomHelper
            // holds the group's last denominator, which matched a member of the group and supplies
            // the shared denominator.
            if (helpers.denomHelpers.size() > 1) {
                // put all nominators in one bundle

                ArrayList<Term> sumTerms = new ArrayList<>();

                Term originalTerm = null;
                Term nominator = null;
                Term denominator = null;

                for (int d = 0; d < helpers.denomHelpers.size(); ++d) {

                    denomHelper = helpers.denomHelpers.get(d);
                    nomHelper = helpers.nomHelpers.get(d);

                    originalTerm = formula.get(denomHelper.index);
                    nominator = nomHelper.term;
                    denominator = denomHelper.term;

                    sumTerms.add(nominator);
                }

                ArrayList<ArrayList<Tnode>> nodes = new ArrayList<>();

                // Each numerator's elements become one row for the Expression(ArrayList)
                // constructor, which reads a leading + or - node as the term's sign and drops rows
                // that start with any other operation.
                for (Term trm : sumTerms) {
                    ArrayList<Tnode> array = new ArrayList<>();
                    array.addAll(trm.getAllElements());
                    nodes.add(array);
                }

                Expression sumExpression = new Expression(nodes);
                ArrayList<Tnode> elems = new ArrayList<>();

                Tnode expNodeNominator = new Tnode(Element.ElementType.EXPRESSION, sumExpression);
                elems.add(expNodeNominator);
                Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
                elems.add(star);
                // The denominator term's elements follow the * node directly.
                elems.addAll(denomHelper.term.getAllElements());

                Term newTerm = new Term(Term.Operation.PLUS, elems);

                // removeOnes and cancelTermNodes tidy the new term before it is stored; either may
                // rewrite its elements in place.
                newTerm.removeOnes();
                newTerm.cancelTermNodes();

                newFormula.add(newTerm);

            } else if (helpers.denomHelpers.size() == 1) {

                // A one-member group is not rewritten; its formula term is fetched back through
                // the stored index.
                nomHelper = helpers.denomHelpers.get(0);
                Term originalTerm = formula.get(nomHelper.index);
                newFormula.add(originalTerm);
            }
        }

        // Counts terms whose numerical value is exactly 1.0 or -1.0, in the old formula and in the
        // new one. An old count of 2 against a new count of 1 rejects the rewrite and leaves
        // formula untouched.
        int origCount = 0;

        for (Term term : formula) {
            if (term.hasNumericalValue()) {
                Double val = term.getNumericalValue();

                if ((val == 1.0) || (val == -1.0)) {
                    ++origCount;
                }
            }
        }

        int newCount = 0;

        for (Term term : newFormula) {
            if (term.hasNumericalValue()) {
                Double val = term.getNumericalValue();

                if ((val == 1.0) || (val == -1.0)) {
                    ++newCount;
                }
            }
        }

        // apply the consolidation only if it does not reduce the number of terms equal to 1 or -1
        if (newCount >= origCount) {
            // A new list is assigned, so lists handed out earlier by getExpressionTerms keep the
            // old terms.
            this.formula = new ArrayList<>();
            this.formula.addAll(newFormula);
        }

    }

    /**
     * Appends the pair to the first group whose denominators include one that is Term.equal to the
     * new denominator, or opens a new group. Group order therefore follows first appearance in
     * formula.
     */
    private void addHelper(TermConsolidationHelper nomHelper, TermConsolidationHelper denomHelper, ArrayList<SetTermConsolidationHelper> groupedHelpers) {


        boolean found = false;

        for (SetTermConsolidationHelper helpers : groupedHelpers) {

            if (helpers.containSimilarDenom(denomHelper)) {
                helpers.addDenom(denomHelper);
                helpers.addNom(nomHelper);
                found = true;
                break;
            }
        }

        if (!found) {
            SetTermConsolidationHelper newSet = new SetTermConsolidationHelper();
            groupedHelpers.add(newSet);
            newSet.addDenom(denomHelper);
            newSet.addNom(nomHelper);
        }
    }

    /**
     * Like equal, but works on lists, so duplicate terms count separately, and a match must also
     * have the same PLUS or MINUS operation. For example, a - b against -b + a is cancelable,
     * while a - b against a + b is not.
     */
    public boolean cancelable(Expression exp) {

        ArrayList<Term> thisTerms = new ArrayList<>(this.formula);
        ArrayList<Term> otherTerms = new ArrayList<>(exp.formula);

        while (true) {

            boolean done = true;

            // One term is matched and removed per round, then the for-each is left because both
            // lists were modified. The first unmatched term returns false.
            for (Term thisTerm : thisTerms) {

                Term found = findTheSameTerm(thisTerm, otherTerms);
                if (found == null) {
                    return false;
                }

                thisTerms.remove(thisTerm);
                otherTerms.remove(found);

                done = false;
                break;
            }

            if (done) {
                break;
            }
        }

        // Leftovers on the other side, as with a against a + c, make the result false.
        if ((thisTerms.isEmpty()) && (otherTerms.isEmpty())) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first term that is Term.equal to the target and carries the same operation, or
     * null.
     */
    private Term findTheSameTerm(Term termToFind, ArrayList<Term> otherTerms) {

        for (Term term : otherTerms) {
            if ((term.equal(termToFind)) && (termToFind.getOperation().equals(term.getOperation()))) {
                return term;
            }
        }

        return null;
    }

    public Term findTerm(String strTerm) {

        // Matches by the exact rendered text of each term, so the string must be written the way
        // Term.toString renders it.
        for (Term term : formula) {

            String str = term.toString();
            if (str.equals(strTerm)) {
                return term;
            }
        }

        return null;
    }

    /**
     * True only for exactly one term with exactly one element whose numerical value is 0.0. The
     * term's sign is ignored, and a sum such as 0 + 0 gives false.
     */
    public boolean isZero() {


        if (formula.size() == 1) {
            Term term = formula.get(0);

            ArrayList<Tnode> elements = term.getElements();
            if (elements.size() == 1) {
                Tnode node = elements.get(0);

                Double value = node.getNumericalValue();

                if ((value != null ) && (value == 0.0)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Only a one-term expression can count as rational; the decision is left to
     * Term.isRationalNumber.
     */
    public boolean isRationalNumber() {

        if (formula.size() == 1) {
            Term term = formula.get(0);
            return term.isRationalNumber();
        }
        
        return false;
    }

    /**
     * The term's operation, as an int, multiplies the combined numerator, so the sign travels with
     * the numerator while getRationalNumberDenominator returns the denominator without it. Both
     * return null for any term count other than one.
     */
    public Double getRationalNumberNominator() {

        if (formula.size() == 1) {
            Term term = formula.get(0);
            int sign = term.getOperationAsInt();
            return sign * term.getCombinedConstNom();
        }

        return null;
    }

    public Double getRationalNumberDenominator() {
        
        if (formula.size() == 1) {
            Term term = formula.get(0);
            return term.getCombinedConstDenom();
        }

        return null;
    }

    /**
     * Adds PLUS terms and subtracts every other term, starting from 0. Returns null as soon as one
     * term has no complex value, and 0 for an empty expression.
     */
    public ComplexNumber getComplexValue() {

            ComplexNumber complexNumber = new ComplexNumber(0.0);

            for (Term term : this.formula) {

                ComplexNumber value = term.getComplexValue();
                if (value == null) {
                    return null;
                }

                if (term.getOperation().equals(Term.Operation.PLUS)) {
                    complexNumber = complexNumber.add(value);
                } else {
                    complexNumber = complexNumber.subtract(value);
                }
            }

             return complexNumber;
    }

    //Look up the term to replace and replace it with the given newTerm
    public void replaceTerm(Term toReplace, Term newTerm) {

        // Replaces the first occurrence in place, keeping its position; nothing happens when the
        // term is absent.
        int index = formula.indexOf(toReplace);
        if (index != -1) {
            formula.set(index, newTerm);
        }
    }

    //Look up the Term in the formula to replace and replace it with the given
    //expression
    public void replaceTerm(Term toReplace, Expression expression) {

        // Removes the first occurrence and appends the expression's own Term objects at the end,
        // so the position is not kept and those terms become shared. For example, replacing b in a
        // + b + c with d - e gives a + c + d - e.
        if (formula.contains(toReplace)) {
            formula.remove(toReplace);
            formula.addAll(expression.getExpressionTerms());
        }
    }

    /** Look for nodes with value the identifer given by the argument "identName"
     * and replace all such nodes with the newNode node.
     */
    public void replaceIdentifier(String identName, Tnode newNode) {

        for (Term term : formula) {
            term.replaceIdentifier(identName, newNode);
        }
    }


    /** Applies risedToPowerOne to every term of the expression.
     */
    public void risedToPowerOne() {

        for (Term term : formula) {
            term.risedToPowerOne();
        }
    }


    /** Applies oneOnPower to every term of the expression.
     */
    public void oneOnPower() {

        for (Term term : formula) {
            term.oneOnPower();
        }
    }

     /** Applies zeroOnPower to every term of the expression.
     */
    public void zeroOnPower() {

        for (Term term : formula) {
            term.zeroOnPower();
        }
    }


    /**
     * Collects the terms that report the identifier and, when any were found, parses their
     * rendered text again through calc, so the result holds newly built terms. When none are
     * found, an empty expression comes back. main splits a*(-x)^2 + b*y - 7*x + 5*((x + 1)*y*x)
     * this way.
     */
    public Expression groupTermsContain(String identifierName) throws AnalyticCalcException {

        Expression expression = new Expression();

        for (Term term : formula) {

            if (term.containsIdentifier(identifierName)) {
                expression.addTerm(term);
            }
        }

        if (!expression.isEmpty()) {
            expression = calc.evaluateToNodes(expression.toString());
        }
        return expression;
    }

    /**
     * Complement of groupTermsContain over the same formula; for main's example, only b*y is
     * collected.
     */
    public Expression groupTermsDoNotContain(String identifierName) throws AnalyticCalcException {

        Expression expression = new Expression();

        for (Term term : formula) {

            if (! term.containsIdentifier(identifierName)) {
                expression.addTerm(term);
            }
        }

        if (!expression.isEmpty()) {
            expression = calc.evaluateToNodes(expression.toString());
        }
        return expression;
    }

    public boolean containsIdentifier(String identifierName) {

        for (Term term : formula) {

            if (term.containsIdentifier(identifierName)) {
                return true;
            }
        }
        return false;
    }


    public boolean similarExpression(String strExpr) {

        // Exact string comparison with toString, so spacing and term order must match the
        // rendering.
        String thisExprStr = this.toString();
        if (thisExprStr.equals(strExpr)) {
            return true;
        }

        return false;
    }

    /**
     * Walks every node and replaces whole nested expressions whose rendering equals strExpr, via
     * calc.replaceExpressionWith. Identifiers and power bases or exponents are compared with
     * similarNodeStripBrackets and replaced via calc.replaceNodeOrFunctionWith.
     */
    public void traverseExpressionDeepReplaceExpressions(String strExpr, String stringToReplace) throws AnalyticCalcException {

        for (Term term : formula) {

            for (Tnode node : term.getElements()) {

                if (node.type.equals(Element.ElementType.OPERATION)) {
                    continue;
                }

                if (node.type.equals(Element.ElementType.EXPRESSION)) {

                    Expression expression = node.expression;

                    // A replaced expression is not searched further; otherwise the search
                    // continues inside it.
                    if (expression.similarExpression(strExpr)) {

                        calc.replaceExpressionWith(expression, stringToReplace);
                    } else {
                        expression.traverseExpressionDeepReplaceExpressions(strExpr, stringToReplace);
                    }


                } else if (node.isPowerNode()) {

                    // Find the base and power of the node
                    Tnode base = node.getBaseOfPowerNode();
                    Tnode power = node.getPowerOfPowerNode();

                    if (base.similarNodeStripBrackets(strExpr)) {
                        calc.replaceNodeOrFunctionWith(base, stringToReplace);
                    }
                    if (power.similarNodeStripBrackets(strExpr)) {
                        calc.replaceNodeOrFunctionWith(power, stringToReplace);
                    }

                    // The walk continues into the base and exponent even after one of them was
                    // replaced.
                    processNodeForExpression(node, strExpr, stringToReplace);


                } else if (node.type.equals(Element.ElementType.FUNCTION)) {
                    ArrayList<Expression> args = node.getArgExpressions();

                    for (Expression expression : args) {

                        if (expression.similarExpression(strExpr)) {
                            calc.replaceExpressionWith(expression, stringToReplace);

                        } else {
                            expression.traverseExpressionDeepReplaceExpressions(strExpr, stringToReplace);
                        }
                    }

                    // Function nodes also get the node-level walk of processNode, so identifiers
                    // inside their arguments can be replaced as well.
                    processNode(node, strExpr, stringToReplace);


                } else if (node.type.equals(Element.ElementType.IDENTIFIER)) {
                    if (node.similarNodeStripBrackets(strExpr)) {
                        calc.replaceNodeOrFunctionWith(node, stringToReplace);
                    }

                } else {
                    // Remaining node types go through processNodeForExpression, which acts only on
                    // expression, power and function nodes and leaves others untouched.
                    processNodeForExpression(node, strExpr, stringToReplace);
                }
            }
        }
    }


    /**
     * Recursive helper that only descends: nested expressions and function arguments are handed
     * back to traverseExpressionDeepReplaceExpressions, and power nodes recurse into their base
     * and exponent.
     */
    private void processNodeForExpression(Tnode node, String strExpr, String stringToReplace) throws AnalyticCalcException{

        if (node.type.equals(Element.ElementType.EXPRESSION)) {

            Expression expression = node.expression;
            expression.traverseExpressionDeepReplaceExpressions(strExpr, stringToReplace);

        } else if (node.isPowerNode()) {

            // Find the base and power of the node
            Tnode base = node.getBaseOfPowerNode();
            Tnode power = node.getPowerOfPowerNode();

            processNodeForExpression(base, strExpr, stringToReplace);
            processNodeForExpression(power, strExpr, stringToReplace);

        } else if (node.type.equals(Element.ElementType.FUNCTION)) {

            ArrayList<Expression> args = node.getArgExpressions();

            for (Expression expression : args) {
                expression.traverseExpressionDeepReplaceExpressions(strExpr, stringToReplace);
            }
        }
    }




    /**
     * Replaces whole terms that Term.similarTerm matches against strExpr, via
     * calc.replaceTermWith. Other terms are searched node by node for nested expressions, which
     * are processed the same way.
     */
    public void traverseExpressionDeepReplaceTerms(String strExpr, String stringToReplace) throws AnalyticCalcException {

        for (Term term : formula) {

            if (term.similarTerm(strExpr)) {
                calc.replaceTermWith(term, stringToReplace);
            } else {

                for (Tnode node : term.getElements()) {

                    if (node.type.equals(Element.ElementType.OPERATION)) {
                        continue;
                    }
                    processNodeForTerm(node, strExpr, stringToReplace);

                }
            }
        }
    }

    /**
     * Descends like processNodeForExpression, but hands nested expressions to
     * traverseExpressionDeepReplaceTerms.
     */
    private void processNodeForTerm(Tnode node, String strExpr, String stringToReplace) throws AnalyticCalcException{

        if (node.type.equals(Element.ElementType.EXPRESSION)) {

            Expression expression = node.expression;
            expression.traverseExpressionDeepReplaceTerms(strExpr, stringToReplace);

        } else if (node.isPowerNode()) {

            // Find the base and power of the node
            Tnode base = node.getBaseOfPowerNode();
            Tnode power = node.getPowerOfPowerNode();

            processNodeForTerm(base, strExpr, stringToReplace);
            processNodeForTerm(power, strExpr, stringToReplace);

        } else if (node.type.equals(Element.ElementType.FUNCTION)) {

            ArrayList<Expression> args = node.getArgExpressions();

            for (Expression expression : args) {
                expression.traverseExpressionDeepReplaceTerms(strExpr, stringToReplace);
            }
        }
    }


    /**
     * Replaces nodes whose text, with brackets stripped, matches strExpr. A matched node is not
     * searched further, while power nodes, functions and nested expressions are descended into.
     */
    public void traverseExpressionDeepReplaceNodes(String strExpr, String stringToReplace) throws AnalyticCalcException {

        for (Term term : formula) {

            for (Tnode node : term.getElements()) {

                if (node.type.equals(Element.ElementType.OPERATION)) {
                    continue;
                }

                if (node.similarNodeStripBrackets(strExpr)) {
                    calc.replaceNodeOrFunctionWith(node, stringToReplace);

                } else if (node.isPowerNode()) {

                    // Find the base and power of the node
                    Tnode base = node.getBaseOfPowerNode();
                    Tnode power = node.getPowerOfPowerNode();

                    if (base.similarNodeStripBrackets(strExpr)) {
                        calc.replaceNodeOrFunctionWith(base, stringToReplace);
                    }
                    if (power.similarNodeStripBrackets(strExpr)) {
                        calc.replaceNodeOrFunctionWith(power, stringToReplace);
                    }

                    processNode(node, strExpr, stringToReplace);


                } else if (node.type.equals(Element.ElementType.FUNCTION)) {
                    ArrayList<Expression> args = node.getArgExpressions();

                    for (Expression expression : args) {

                        // Brackets are stripped by position: when strExpr starts with (, its first
                        // and last characters are dropped, so (x+1) becomes x+1.
                        String text = strExpr;

                        if (text.startsWith("(")) {
                            text = text.substring(1, text.length() - 1);
                        }

                        // Function arguments are matched as whole expressions (with the enclosing
                        // brackets of strExpr stripped) and otherwise traversed with the expression
                        // replacement, so substitutions also apply inside function arguments.

                        if (expression.similarExpression(text)) {
                            calc.replaceExpressionWith(expression, stringToReplace);

                        } else {
                            // An argument that does not match is walked with the expression-level
                            // replacement, using the unstripped strExpr.
                            expression.traverseExpressionDeepReplaceExpressions(strExpr, stringToReplace);
                        }
                    }

                    processNode(node, strExpr, stringToReplace);


                } else {

                    // Covers expression nodes and all other types; processNode decides what to do
                    // by type.
                    processNode(node, strExpr, stringToReplace);
                }
            }
        }
    }


    /**
     * Recursive node-level walk: expressions and function arguments go back to
     * traverseExpressionDeepReplaceNodes, power nodes recurse into their base and exponent, and a
     * bare identifier is replaced when it matches.
     */
    private void processNode(Tnode node, String strExpr, String stringToReplace) throws AnalyticCalcException{

        if (node.type.equals(Element.ElementType.EXPRESSION)) {

            Expression expression = node.expression;
            expression.traverseExpressionDeepReplaceNodes(strExpr, stringToReplace);

        } else if (node.isPowerNode()) {

            // Find the base and power of the node
            Tnode base = node.getBaseOfPowerNode();
            Tnode power = node.getPowerOfPowerNode();

            processNode(base, strExpr, stringToReplace);
            processNode(power, strExpr, stringToReplace);

        } else if (node.type.equals(Element.ElementType.FUNCTION)) {

            ArrayList<Expression> args = node.getArgExpressions();

            for (Expression expression : args) {
                expression.traverseExpressionDeepReplaceNodes(strExpr, stringToReplace);
            }
        } else if (node.type.equals(Element.ElementType.IDENTIFIER)) {
            if (node.similarNodeStripBrackets(strExpr)) {
                calc.replaceNodeOrFunctionWith(node, stringToReplace);
            }
        }
    }

    /**
     * Concatenates each term's dependence nodes in formula order; the list is empty when nothing
     * depends on the identifier.
     */
    public ArrayList<Tnode> getDependenceNodes(String identifierName) {

        ArrayList<Tnode> nodes = new ArrayList<>();

        for (Term term : formula) {

            ArrayList<Tnode> termNodes = term.getDependenceNodes(identifierName);
            nodes.addAll(termNodes);
        }

        return nodes;
    }

    /**
     * The first term with a dependence wins; null when no term has one.
     */
    public Term.PairNodes getFirstDependenceNode(String identifierName) {

        for (Term term : formula) {

            Term.PairNodes pair = term.getFirstDependenceNode(identifierName);
            if (pair != null) {
                return pair;
            }
        }
        return null;
    }


    /**
     * Each term first factors the bases of its power nodes in place, so this expression changes
     * even though the factored result is a new expression. The whole is then divided by the
     * identifier through divide's text round trip, which evaluates (rendered expression) / (x) for
     * x.
     */
    public Expression factorExplicit(String identifierName) throws AnalyticCalcException {

        for (Term term : formula) {
            term.factorBaseOfPowerNodes(identifierName);
        }

        Expression expDiv = new Expression();

        // An empty expression gives an empty result instead of being divided by the identifier.
        if (formula.isEmpty()) {
            return expDiv;
        }

        Tnode nodeX = new Tnode(Element.ElementType.IDENTIFIER, identifierName);
        Term termDiv = new Term(nodeX);
        expDiv.addTerm(termDiv);

        Expression factored = this.divide(expDiv);
        return factored;

    }

    public Expression factorImplicit(String identifierName) throws AnalyticCalcException {

        implicitNode = null;

        // Works only for exactly one term with exactly one implicit dependence pair. Otherwise it
        // returns an empty expression with implicitNode left null, which callers can detect
        // through getImplicitNode.
        if ((formula.size() > 1) || (formula.size() == 0)) {
            return new Expression();
        }

        Term term = formula.get(0);
        ArrayList<Term.PairNodes> pairs = term.getImplicitDependenceNodes(identifierName);

        if ((pairs.size() > 1) || (pairs.size() == 0)) {
            return new Expression();
        }

        Term.PairNodes pair = pairs.get(0);

        // The dependent node itself, not a copy, is stored and used as the divisor, so
        // getImplicitNode returns a node that still sits in this expression's term.
        implicitNode = pair.nodeVal;

        Expression expDiv = new Expression();

        if (formula.isEmpty()) {
            return expDiv;
        }

        Term termDiv = new Term(implicitNode);
        expDiv.addTerm(termDiv);
        Expression factored = this.divide(expDiv);

        return factored;
    }

    /**
     * Flips each term's operation, which negates the expression; simplifyOneTermExpression uses
     * this on nested expressions to pass a minus sign inward.
     */
    public void toggleTermSigns() {

        for (Term term : formula) {
            term.togleOperationSign();
        }
    }


    public boolean hasImplicitDependence(String x) {


        for (Term term : formula) {

            if (term.hasImplicitDependence(x)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasExplicitDependence(String x) {


        for (Term term : formula) {

            if (term.hasExplicitDependence(x)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces every full occurrence of the terms of strOldExpression with clones of
     * replacementExp's terms, then repeats the replacement inside nested expression nodes.
     */
    public void replaceExpression(String strOldExpression, Expression replacementExp) throws AnalyticCalcException {


        Expression expression = calc.generateExpression(strOldExpression);
    
        ArrayList<Term> terms = expression.getExpressionTerms(); 

        boolean done = false;
        ArrayList<Term> addedTerms = new ArrayList<>();

        do {

            // Matching is by rendered text: every term string of the old expression must be found
            // among this formula's term strings. A string is struck out once matched, so each
            // needs its own term, though equal strings in the old expression collapse into one set
            // entry.
            Set<String> strTerms = new HashSet<>();

            for (Term term : terms) {
                strTerms.add(term.toString());
            }

            Set<Term> termsToRemove = new HashSet<>();

            //cycle throgh the formula terms and look for matching terms with the strings
            //that we collected.

            for (Term term : this.formula) {

                String strTerm = term.toString();

                if (strTerms.contains(strTerm)) {
                    termsToRemove.add(term);
                    strTerms.remove(strTerm);
                }
            }


            // One round removes a single occurrence, and rounds repeat until some term of the old
            // expression is missing. For example, a*x + b*y + c*z + b*y + a*x + c*z with old a*x +
            // c*z has two replacing rounds and stops on the third.
            if (strTerms.size() == 0) {

                //All terms of the array terms (from the old expression) are found in terms to remove.
                //Add the terms of the replacementExp to this.formula
    
                for (Term term : termsToRemove) {
                    this.formula.remove(term);
                }

                // Replacement clones are collected in addedTerms and appended only after the loop,
                // so later rounds cannot match them; each round takes fresh clones.
                for (Term term : replacementExp.formula) {
                    Term newTerm = term.clone();
                    addedTerms.add(newTerm);
                }
                

            } else {
                done = true;
            } 

        } while (!done);

        this.formula.addAll(addedTerms);


        //Cycle through all formula term elements of type expression and traverse inside each expression
        //to find and replace the old expression that we have.

        for (Term term : this.formula) {
            // Nested expressions are processed after the top level, including any EXPRESSION nodes
            // inside the newly added clones.
            for (Tnode node : term.getElements()) {

                if (node.type.equals(Element.ElementType.EXPRESSION)) {
                    Expression expression1 = node.expression;
                    expression1.replaceExpression(strOldExpression, replacementExp);
                }

            }
        }

    }

    /**
     * Uses the same matching rounds as the Expression overload, but each found occurrence is
     * replaced at once by a term holding a new identifier node, and nested expressions are not
     * searched. For main's a*x + b*y + c*z + b*y + a*x + c*z, two rounds each remove one a*x and
     * one c*z and add d.
     */
    public void replaceExpression(String strExpression, String identifierName) throws AnalyticCalcException {


        Expression expression = calc.generateExpression(strExpression);
    
        ArrayList<Term> terms = expression.getExpressionTerms(); 

        boolean done = false;

        do {

            Set<String> strTerms = new HashSet<>();

            for (Term term : terms) {
                strTerms.add(term.toString());
            }

            Set<Term> termsToRemove = new HashSet<>();

            //cycle throgh the formula terms and look for matching terms with the strings
            //that we collected.

            for (Term term : this.formula) {

                String strTerm = term.toString();

                if (strTerms.contains(strTerm)) {
                    termsToRemove.add(term);
                    strTerms.remove(strTerm);
                }
            }


            if (strTerms.size() == 0) {

                //All terms of the array terms (from the old expression) are found in terms to remove.
                //Add a term with the identifier node to this.formula
    
                for (Term term : termsToRemove) {
                    this.formula.remove(term);
                }

                // A fresh identifier node and term are made each round, so the added terms are
                // separate objects.
                Tnode ident = new Tnode(Element.ElementType.IDENTIFIER, identifierName);
                Term term = new Term(ident);

                this.formula.add(term);
                

            } else {
                done = true;
            } 

        } while (!done);
    }

    /**
     * Factors the node selected through location out of those terms of its parent expression that
     * contain it. The expression is split into terms without and with the node, the containing
     * group is consolidated, and the expression is rebuilt as the non-containing terms followed by
     * the consolidated ones.
     */
    public void consolidateNodeOnly(Location location) throws AnalyticCalcException {
    
        // Selections other than nodes or functions, and operation nodes, are ignored without an
        // error.
        if ((location.getObjectType() != Location.LocationType.NODE)
                &&
            (location.getObjectType() != Location.LocationType.FUNCTION)) {
            return;
        }

        Tnode node = (Tnode) location.getObject();

        if (node.type.equals(Element.ElementType.OPERATION)) {
            return;
        }

        // The location chain must run node, then term, then expression; the casts assume that
        // shape.
        Location parentTermLocation = location.getParent();
        Term parentTerm = (Term) parentTermLocation.getObject();

        Location parentExpr = parentTermLocation.getParent();
        Expression expression = (Expression) parentExpr.getObject();

        ArrayList<Term.PairNodes> pairs;
        Term.PairNodes foundPair = null;
        
        // The selected pair is found by object identity, not by value, so the Location must point
        // at a node that is still in the term.
        pairs = parentTerm.makePairNodesArray(parentTerm.getElements());
        
        for (Term.PairNodes pair: pairs) {
            if (pair.nodeVal == node) {
                foundPair = pair;
                break;
            }
        }

        if (foundPair == null) {
            return;
        }



        Expression notContainingExpr = new Expression();
        Expression containingExpr = new Expression();
        
        if (! node.type.equals(Element.ElementType.NUMBER)) {

            for (Term term :  expression.formula) {
                boolean found = false;
                pairs = term.makePairNodesArray(term.getElements());

                for (Term.PairNodes pair: pairs) {

                    // For a plain node, a term matches when it holds the same pair, or the same
                    // operator applied to a power whose base equals the node; for example, a
                    // selected x after * also matches a term holding * x^2.
                    if (! foundPair.nodeVal.isPowerNode()) {
                        if (pair.equal(foundPair)) {
                            found = true;
                            containingExpr.addTerm(term);
                            break;

                        } else if ((pair.nodeOper.equal(foundPair.nodeOper)) &&
                                   (pair.nodeVal.isPowerNode())) {

                                    Tnode base = pair.nodeVal.getBaseOfPowerNode();                                
                                    if (base.equal(foundPair.nodeVal)) {
                                        found = true;
                                        containingExpr.addTerm(term);
                                        break;
                                    }
                        }
                    } else {
                        // For a selected power node, a term matches on the same operator with
                        // either a power of the same base or the bare base itself, so selecting
                        // x^2 also collects terms holding x or x^3.
                        if (pair.nodeOper.equal(foundPair.nodeOper)) {

                            Tnode foundPairBase = foundPair.nodeVal.getBaseOfPowerNode();

                            if (pair.nodeVal.isPowerNode()) {
                                     
                                Tnode base = pair.nodeVal.getBaseOfPowerNode();                                
                                if (base.equal(foundPairBase)) {
                                    found = true;
                                    containingExpr.addTerm(term);
                                    break;
                                }

                            } else if (pair.nodeVal.equal(foundPairBase)) {
                                found = true;
                                containingExpr.addTerm(term);
                                break;
                            }
                        }
                    }
                }
                // Each term lands in exactly one of the two expressions; the Term objects are
                // shared, not copied.
                if (! found) {
                    notContainingExpr.addTerm(term);
                } 
            }
            
        } else {
                
            // collect the terms containing a number that is a multiple of the selected value

            Double value = node.getNumericalValue();

            // For a selected number, a term qualifies when any of its NUMBER nodes is an integer
            // multiple of the selected value. With 3 selected, 6*x qualifies (6/3 = 2) and 4*y
            // does not (4/3 is not whole); a selected 0 matches nothing, because the quotient is
            // infinite or NaN.
            for (Term term : expression.formula) {
                boolean found = false;
                pairs = term.makePairNodesArray(term.getElements());

                for (Term.PairNodes pair: pairs) {
                    
                    if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
                        Double curValue = pair.nodeVal.getNumericalValue();
                        Double res = curValue/value;

                        if (res == res.intValue()) {
                            found = true;
                            containingExpr.addTerm(term);
                            break;
                        }
                    }
                }
    
                if (! found) {
                    notContainingExpr.addTerm(term);
                }
            }
        }
        

        // Numbers go to consolidateNumericalNodeInThisExpression, and everything else to
        // consolidateNodeInThisExpression2; both run on containingExpr and use location only to
        // read the node and the operator before it.
        if (node.type.equals(Element.ElementType.NUMBER)) {
            containingExpr.consolidateNumericalNodeInThisExpression(location);
        } else {           
            containingExpr.consolidateNodeInThisExpression2(location);
        }
        
        // The parent expression is refilled in place, which changes term order: untouched terms
        // first, then the consolidated result.
        expression.clear();
        expression.addTerms(notContainingExpr.getExpressionTerms());
        expression.addTerms(containingExpr.getExpressionTerms());
    }

    /**
     * Like consolidateNodeOnly, but first checks whether the selected node is the base of a power
     * node two locations up, and if so consolidates in the expression that holds that power node.
     * Otherwise it follows the consolidateNodeOnly path with extra power-node matching.
     */
    public void consolidateNodeOnly__new(Location location) throws AnalyticCalcException {

        if ((location.getObjectType() != Location.LocationType.NODE)
                &&
            (location.getObjectType() != Location.LocationType.FUNCTION)) {
            return;
        }

        Tnode node = (Tnode) location.getObject();

        if (node.type.equals(Element.ElementType.OPERATION)) {
            return;
        }

        Location parentTermLocation = location.getParent();
        Term parentTerm = (Term) parentTermLocation.getObject();

        Location parentExpr = parentTermLocation.getParent();
        // parentOfParent is the location above the node's expression; it is a NODE location when
        // that expression sits inside another node, such as the base of a power.
        Location parentOfParent = parentExpr.getParent();

        // When the selected node is the base of a power node, consolidate in the expression
        // that holds the power node.
        if ((parentOfParent != null) && (parentOfParent.getObject() != null)
                && (parentOfParent.getObjectType() == Location.LocationType.NODE)) {

            Object obj = parentOfParent.getObject();

            if (obj instanceof Tnode) {
                Tnode powerNode = (Tnode) obj;

                if (powerNode.isPowerNode()) {
                    Tnode base = powerNode.getBaseOfPowerNode();

                    // equals decides whether the selected node is that base. The clone is what the
                    // value comparisons below use.
                    if (base.equals(node)) {
                        Tnode copyOfSelected = node.clone();

                        // Two more steps up lead from the power node to its term and then to the
                        // expression whose terms are split.
                        Location termWithPowerNodeLocation = parentOfParent.getParent();
                        Location expressionWithPowerNodeLocation = termWithPowerNodeLocation.getParent();
                        Expression expression = (Expression) expressionWithPowerNodeLocation.getObject();

                        Expression notContainingExpr = new Expression();
                        Expression containingExpr = new Expression();

                        if (! copyOfSelected.type.equals(Element.ElementType.NUMBER)) {

                            for (Term term : expression.formula) {
                                boolean found = false;
                                ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

                                for (Term.PairNodes pair : pairs) {

                                    // Here terms match on the node's value alone, whatever
                                    // operator precedes it, so a selected x collects both 2*x and
                                    // y/x^2.
                                    if (! copyOfSelected.isPowerNode()) {
                                        if (pair.nodeVal.equal(copyOfSelected)) {
                                            found = true;
                                            containingExpr.addTerm(term);
                                            break;

                                        } else if (pair.nodeVal.isPowerNode()) {

                                            Tnode base2 = pair.nodeVal.getBaseOfPowerNode();
                                            if (base2.equal(copyOfSelected)) {
                                                found = true;
                                                containingExpr.addTerm(term);
                                                break;
                                            }
                                        }
                                    } else {
                                        Tnode foundPairBase = copyOfSelected.getBaseOfPowerNode();

                                        if (pair.nodeVal.isPowerNode()) {

                                            Tnode base2 = pair.nodeVal.getBaseOfPowerNode();
                                            if (base2.equal(foundPairBase)) {
                                                found = true;
                                                containingExpr.addTerm(term);
                                                break;
                                            }

                                        } else if (pair.nodeVal.equal(foundPairBase)) {
                                            found = true;
                                            containingExpr.addTerm(term);
                                            break;
                                        }
                                    }
                                }
                                if (! found) {
                                    notContainingExpr.addTerm(term);
                                }
                            }

                        } else {

                            // For numbers, both NUMBER nodes and NUMBER bases of power nodes are
                            // tested with the integer-multiple rule; with 2 selected, both 4*x and
                            // 8^y qualify.
                            Double value = node.getNumericalValue();

                            for (Term term : expression.formula) {
                                boolean found = false;
                                ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

                                for (Term.PairNodes pair : pairs) {

                                    if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
                                        Double curValue = pair.nodeVal.getNumericalValue();
                                        Double res = curValue/value;

                                        if (res == res.intValue()) {
                                            found = true;
                                            containingExpr.addTerm(term);
                                        }
                                    } else if (pair.nodeVal.isPowerNode()) {
                                        Tnode base2 = pair.nodeVal.getBaseOfPowerNode();

                                        if (base2.type.equals(Element.ElementType.NUMBER)) {
                                            Double curValue = base2.getNumericalValue();
                                            Double res = curValue/value;

                                            if (res == res.intValue()) {
                                                found = true;
                                                containingExpr.addTerm(term);
                                            }
                                        }
                                    }
                                }

                                if (! found) {
                                    notContainingExpr.addTerm(term);
                                }
                            }
                        }

                        if (node.type.equals(Element.ElementType.NUMBER)) {
                            containingExpr.consolidateNumericalNodeInThisExpression(location);
                        } else {
                            containingExpr.consolidateNodeInThisExpression2(location);
                        }

                        // Rebuilds the expression that holds the power node and returns without
                        // running the general path below.
                        expression.clear();
                        expression.addTerms(notContainingExpr.getExpressionTerms());
                        expression.addTerms(containingExpr.getExpressionTerms());
                        return;
                    }
                }
            }
        }

        // General path: the node's own parent expression is split, as in consolidateNodeOnly.
        Expression expression = (Expression) parentExpr.getObject();

        ArrayList<Term.PairNodes> pairs;
        Term.PairNodes foundPair = null;

        pairs = parentTerm.makePairNodesArray(parentTerm.getElements());

        for (Term.PairNodes pair: pairs) {
            if (pair.nodeVal == node) {
                foundPair = pair;
                break;
            }
        }

        if (foundPair == null) {
            return;
        }

        Tnode foundPairBase = null;

        // foundPairBase stays null unless the selection is a power node, and it is read only in
        // the power branch.
        if (foundPair.nodeVal.isPowerNode()) {
            foundPairBase = foundPair.nodeVal.getBaseOfPowerNode();
        }

        Expression notContainingExpr = new Expression();
        Expression containingExpr = new Expression();

        if (! node.type.equals(Element.ElementType.NUMBER)) {

            for (Term term :  expression.formula) {
                boolean found = false;
                pairs = term.makePairNodesArray(term.getElements());

                for (Term.PairNodes pair: pairs) {

                    if (! foundPair.nodeVal.isPowerNode()) {
                        if (pair.equal(foundPair)) {
                            found = true;
                            containingExpr.addTerm(term);
                            break;

                        } else if ((pair.nodeOper.equal(foundPair.nodeOper)) &&
                                   (pair.nodeVal.isPowerNode())) {

                                    Tnode base = pair.nodeVal.getBaseOfPowerNode();
                                    if (base.equal(foundPair.nodeVal)) {
                                        found = true;
                                        containingExpr.addTerm(term);
                                        break;
                                    }
                        }
                    } else {
                        if (pair.nodeOper.equal(foundPair.nodeOper)) {

                            if (pair.nodeVal.isPowerNode()) {

                                Tnode base = pair.nodeVal.getBaseOfPowerNode();
                                // Unlike consolidateNodeOnly, a term holding the very same power
                                // also matches before bases are compared.
                                if (pair.nodeVal.equal(foundPair.nodeVal)) {
                                    found = true;
                                    containingExpr.addTerm(term);
                                    break;
                                } else if (base.equal(foundPairBase)) {
                                    found = true;
                                    containingExpr.addTerm(term);
                                    break;
                                }

                            } else if (pair.nodeVal.equal(foundPairBase)) {
                                found = true;
                                containingExpr.addTerm(term);
                                break;
                            }
                        }
                    }
                }
                if (! found) {
                    notContainingExpr.addTerm(term);
                }
            }

        } else {

            // Numbers use the integer-multiple rule on NUMBER nodes and on NUMBER bases of power
            // nodes, so with 3 selected, 9^x qualifies.
            Double value = node.getNumericalValue();

            for (Term term : expression.formula) {
                boolean found = false;
                pairs = term.makePairNodesArray(term.getElements());

                for (Term.PairNodes pair: pairs) {

                    if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
                        Double curValue = pair.nodeVal.getNumericalValue();
                        Double res = curValue/value;

                        if (res == res.intValue()) {
                            found = true;
                            containingExpr.addTerm(term);
                            break;
                        }
                    } else if (pair.nodeVal.isPowerNode()) {
                        Tnode base = pair.nodeVal.getBaseOfPowerNode();

                        if (base.type.equals(Element.ElementType.NUMBER)) {
                            Double curValue = base.getNumericalValue();
                            Double res = curValue/value;

                            if (res == res.intValue()) {
                                found = true;
                                containingExpr.addTerm(term);
                                break;
                            }
                        }
                    }
                }

                if (! found) {
                    notContainingExpr.addTerm(term);
                }
            }
        }

        if (node.type.equals(Element.ElementType.NUMBER)) {
            containingExpr.consolidateNumericalNodeInThisExpression(location);
        } else {
            containingExpr.consolidateNodeInThisExpression2(location);
        }

        expression.clear();
        expression.addTerms(notContainingExpr.getExpressionTerms());
        expression.addTerms(containingExpr.getExpressionTerms());
    }

    /**
     * Consolidates the selected node across its whole parent expression, without splitting off the
     * non-containing terms. Selecting an operation raises AnalyticCalcException; any other
     * location type does nothing.
     */
    public void consolidateNode(Location location) throws AnalyticCalcException{

        if (location.getObjectType() == Location.LocationType.NODE) {

            Tnode node = (Tnode) location.getObject();

            if (node.type.equals(Element.ElementType.OPERATION)) {
                throw new AnalyticCalcException("Cannot be done on operation. Please select a node.");
            }
    
            Location parentTerm = location.getParent();
            Location parentExpr = parentTerm.getParent();
            Expression expression = (Expression) parentExpr.getObject();
            
           if (node.type.equals(Element.ElementType.NUMBER)) {
                expression.consolidateNumericalNodeInThisExpression(location);
            } else {
                expression.consolidateNodeInThisExpression2(location);
            }
        }
    }


    /**
     * Factors the selected node out of every term of this expression through text. Each term is
     * divided by a clone of the node, or multiplied when the node was itself a divisor; the result
     * is wrapped as (…) * node, or (…) / node, and the rendered string is evaluated again. For 2*x
     * + 3*x with *x selected, the evaluated text renders (2*x/x + 3*x/x) * x.
     */
    public void consolidateNodeInThisExpression2(Location location) throws AnalyticCalcException{
      
        Tnode selectedNode = (Tnode) location.getObject();
        String nodeOper = "";
        
        Location parentLocation = location.getParent();
        Term parentTerm = (Term) parentLocation.getObject();
        int nodePosition = parentTerm.findNodePosition(selectedNode); 
            
        // A node at position 0 has no operator in front and counts as multiplied; otherwise the
        // operator node just before it decides.
        if (nodePosition == 0) {
            nodeOper = "*";
        } else if (nodePosition > 0) {                
            Tnode opernode = parentTerm.getElements().get(nodePosition - 1);
            nodeOper = opernode.identifier;
        }
                 
        //Divide each term by the selected node (or multiply it when the node is a divisor)
        for (int k = 0; k < formula.size(); ++k) {
            Term term = formula.get(k);
            // Each term gets its own clone, so no node object is shared between terms.
            Tnode value = selectedNode.clone();
             
            if (nodeOper.equals("*")) {
                Tnode slash = calc.generateSlashNode();
                term.addElement(slash);
                term.addElement(value);
            } else if (nodeOper.equals("/")) {
                Tnode star = calc.generateStarNode();
                term.addElement(star);
                term.addElement(value);
            }
        }
                 
        // The whole edited expression is cloned into an EXPRESSION node, so the wrapper does not
        // share terms with this expression.
        Expression copyExpr = this.clone();
        Tnode nodeExpr = new Tnode(Element.ElementType.EXPRESSION, copyExpr);
                    
        Tnode operNode = null;
        if (nodeOper.equals("*")) {
            operNode = calc.generateStarNode();
        } else if (nodeOper.equals("/")) {
            operNode = calc.generateSlashNode();                        
        }
        
        Tnode multiNode = selectedNode.clone();
    
        
        Term newTerm = new Term();
        newTerm.addElement(nodeExpr);
        newTerm.addElement(operNode);
        newTerm.addElement(multiNode);
    
        this.formula = new ArrayList<>();
        this.addTerm(newTerm);
        
        String str = this.toString();
    
        // The static open-brackets flag is switched off only for this evaluation and then
        // restored, because it is shared by every AnalyticCalc user.
        boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
        AnalyticCalc.setOpenBrackets(false);
        Expression result = calc.evaluateToNodes2(str, false);
        AnalyticCalc.setOpenBrackets(openBracketsSaved);

        // The evaluated terms replace formula in a new list.
        this.formula = new ArrayList<Term>();
        this.formula.addAll(result.formula); 
    }

    /**
     * Consolidation by text: terms holding the node after * and terms holding it after / are
     * collected separately, and the node is removed from them. Each group of two or more is
     * rebuilt as rest + (group)*node or rest + (group)/node and evaluated again.
     */
    public void consolidateNodeInThisExpressionOld(Location location) throws AnalyticCalcException {

        if (location.getObjectType() == Location.LocationType.NODE) {

            Tnode node = (Tnode) location.getObject();

            String strNode = node.toString();

            Expression expWithStarX = new Expression();
            Expression expWithStarX2 = new Expression();
            Term.PairNodes pairWithStarX = null;
            
            Expression expWithSlashX = new Expression();
            Expression expWithSlashX2 = new Expression(); 
            Term.PairNodes pairWithSlashX = null;

            // removeNode below edits the live terms, so this clone is what restores the starting
            // state when nothing is worth factoring.
            Expression saved = this.clone();
            
            ArrayList<Term> termsWithoutX = new ArrayList<>();

            for (int k = 0; k < formula.size(); ++k) {

                Term term = formula.get(k);
                ArrayList<Term.PairNodes> pairs = term.makePairNodesArray(term.getElements());

                boolean foundStarX = false;
                boolean foundSlashX = false;
            
                for (Term.PairNodes pair : pairs) {

                    // Matching is by rendered text of the value node, and only the first matching
                    // pair in each term counts.
                    if (pair.nodeVal.toString().equals(strNode)) {

                        if (pair.nodeOper.identifier.equals("*")) {
                            foundStarX = true;
                            pairWithStarX = pair;
                            break;
                        } else if (pair.nodeOper.identifier.equals("/")) {
                            foundSlashX = true;
                            pairWithSlashX = pair;
                            break;
                        }
                    }
                }

                if (foundStarX) {                   
                    // The clone keeps the term intact in case the group ends up with a single
                    // member and is put back unchanged.
                    Term newTerm = term.clone();
                    expWithStarX2.addTerm(newTerm);
                    
                    term.removeNode(pairWithStarX.nodeVal);
                    expWithStarX.addTerm(term);
                } else if (foundSlashX) {
                    Term newTerm = term.clone();
                    expWithSlashX2.addTerm(newTerm);

                    term.removeNode(pairWithSlashX.nodeVal);
                    expWithSlashX.addTerm(term);
                } else {
                    termsWithoutX.add(term);
                }
            }

            // No group has two or more terms, so there is nothing to factor, and the saved clone's
            // terms are restored.
            if ((expWithStarX.formula.size() <= 1) &&
                (expWithSlashX.formula.size() <= 1)) {
                    this.setExpressionTerms(saved.getExpressionTerms());
                return;
            }

            // The formula is rebuilt from scratch: terms without the node first, then one-member
            // groups restored from their clones.
            this.formula = new ArrayList<>();

            if (!termsWithoutX.isEmpty()) {
                for (Term term: termsWithoutX) {
                    this.addTerm(term);
                }
            }            
             
            if (expWithStarX.formula.size() == 1) {
                formula.addAll(expWithStarX2.formula);
            }

            if (expWithSlashX.formula.size() == 1) {
                formula.addAll(expWithSlashX2.formula);
            }


            //Factor the node out of the terms that contain it
            if (expWithStarX.formula.size() > 1) {
                // toString here renders the partly rebuilt formula, so the text is that part
                // followed by + (group)*node. pairWithStarX holds the last matched pair, whose
                // value renders the same as the node.
                String strMulti = toString() + " + (" + expWithStarX.toString() + ")*" + pairWithStarX.nodeVal.toString();
            
                boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
                AnalyticCalc.setOpenBrackets(false);
                Expression result = calc.evaluateToNodes2(strMulti, true);
                AnalyticCalc.setOpenBrackets(openBracketsSaved);
        
                this.formula = new ArrayList<Term>();
                this.formula.addAll(result.formula);
            }

            if (expWithSlashX.formula.size() > 1) {
                // The slash group is added to whatever the star step produced, since toString now
                // renders that result.
                String strMulti = toString() + " + (" + expWithSlashX.toString() + ")/" + pairWithSlashX.nodeVal.toString();
            
                boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
                AnalyticCalc.setOpenBrackets(false);
                Expression result = calc.evaluateToNodes2(strMulti, true);
                AnalyticCalc.setOpenBrackets(openBracketsSaved);
        
                this.formula = new ArrayList<Term>();
                this.formula.addAll(result.formula);
            }
        }
    }


    /**
     * Numerical counterpart of consolidateNodeInThisExpression2: terms are divided by, or
     * multiplied with, a DOUBLE node carrying the selected value, and the final evaluation passes
     * true instead of false. Selecting 3 in 6*x + 9*y gives text of the form (6*x/3 + 9*y/3)*3.
     */
    public void consolidateNumericalNodeInThisExpression(Location location) throws AnalyticCalcException {
        
        Tnode selectedNode = (Tnode) location.getObject();
        
        String nodeOper = "";
        Double selectedValue = selectedNode.getDouble();
        selectedNode.getDouble();

        Location parentLocation = location.getParent();
        Term parentTerm = (Term) parentLocation.getObject();
        int nodePosition = parentTerm.findNodePosition(selectedNode); 
        
        if (nodePosition == 0) {
            nodeOper = "*";
        } else if (nodePosition > 0) {                
            Tnode opernode = parentTerm.getElements().get(nodePosition - 1);
            nodeOper = opernode.identifier;
        }
                    
        //Divide each term by the selected value (or multiply it when the value is a divisor)
        for (int k = 0; k < formula.size(); ++k) {
            Term term = formula.get(k);

            if (nodeOper.equals("*")) {
                Tnode slash = calc.generateSlashNode();
                term.addElement(slash);
                // A fresh DOUBLE node for each term keeps terms from sharing one node.
                Tnode value = new Tnode(Element.ElementType.DOUBLE, selectedValue);
                term.addElement(value);
            } else if (nodeOper.equals("/")) {
                Tnode star = calc.generateStarNode();
                term.addElement(star);
                Tnode value = new Tnode(Element.ElementType.DOUBLE, selectedValue);
                term.addElement(value);
            }
        }

        Expression copyExpr = this.clone();
        Tnode nodeExpr = new Tnode(Element.ElementType.EXPRESSION, copyExpr);

        Tnode operNode = null;
        if (nodeOper.equals("*")) {
            operNode = calc.generateStarNode();
        } else if (nodeOper.equals("/")) {
            operNode = calc.generateSlashNode();                        
        }

        Tnode multiNode = selectedNode.clone();
        

        Term newTerm = new Term();
        newTerm.addElement(nodeExpr);
        newTerm.addElement(operNode);
        newTerm.addElement(multiNode);

        this.formula = new ArrayList<>();
        this.addTerm(newTerm);

        String str = this.toString();

        boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
        AnalyticCalc.setOpenBrackets(false);
        Expression result = calc.evaluateToNodes2(str, true);
        AnalyticCalc.setOpenBrackets(openBracketsSaved);

        this.formula = new ArrayList<Term>();
        this.formula.addAll(result.formula); 
    }

    private void simplifyTerms() {

    }

    public static Expression makeExpression(Term term) {
        // Wraps the given term itself, not a copy, in a new one-term expression.
        Expression exp = new Expression();
        exp.addTerm(term);
        return exp;
    }

    public static Expression makeExpression(Tnode node) {
        return makeExpression(Term.makeTerm(node));
    }

    /**
     * Joins both term lists into a new expression without evaluating or cloning, so the result
     * shares Term objects with both operands. An empty argument returns a clone of this instead.
     */
    public Expression add(Expression exp) {

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        ArrayList<Term> newFormula = new ArrayList<Term>();
        newFormula.addAll(this.formula);

        for (Term term : exp.getExpressionTerms()) {
            newFormula.add(term);
        }

        Expression expression = new Expression();
        expression.setExpressionTerms(newFormula);
        return expression;
    }

    /**
     * Builds the text (this) - (other) and evaluates it with calc.evaluateToNodes. An empty
     * argument returns a clone of this, and an empty this renders as nothing, giving " - (other)".
     */
    public Expression subtract(Expression exp) throws AnalyticCalcException {

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        // Brackets keep operator precedence intact: a+b minus c+d must read (a+b) - (c+d), not a+b
        // - c+d.
        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }
        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " - " + otherExpression;
        Expression nodes = calc.evaluateToNodes(difference);
        return nodes;
    }

    /**
     * Same text round trip as subtract, with * as the operator; calcPowers multiplies two
     * exponents through it.
     */
    public Expression multiply(Expression exp) throws AnalyticCalcException{

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }
        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " * " + otherExpression;
        Expression nodes = calc.evaluateToNodes(difference);
        return nodes;
    }

    /**
     * Same round trip with /; main divides a+b by -1 as (a+b) / (-1).
     */
    public Expression divide(Expression exp) throws AnalyticCalcException{

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }
        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " / " + otherExpression;
        Expression nodes = calc.evaluateToNodes(difference);
        return nodes;
    }

    /**
     * Multiplies every term by the given term through Term.multiplyTerms without parsing again; a
     * term with no elements returns a clone of this.
     */
    public Expression multiply(Term termToMultiply) {

        if (termToMultiply.getAllElements().isEmpty()) {
            return this.clone();
        }

        ArrayList<Term> newFormula = new ArrayList<Term>();

        for (Term term : this.formula) {
            Term newTerm = term.multiplyTerms(termToMultiply);
            newFormula.add(newTerm);
        }

        Expression expression = new Expression();
        expression.setExpressionTerms(newFormula);
        return expression;
    }

    /**
     * Same text as subtract, but evaluated with evaluateToNodes(text, true) while the static
     * open-brackets flag is off; the flag is restored afterwards.
     */
    public Expression subtractBase(Expression exp) throws AnalyticCalcException{

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }

        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " - " + otherExpression;

        boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
        AnalyticCalc.setOpenBrackets(false);
        Expression nodes = calc.evaluateToNodes(difference, true);
        AnalyticCalc.setOpenBrackets(openBracketsSaved);

        return nodes;
    }

    /**
     * Same text as multiply, evaluated the way subtractBase does.
     */
    public Expression multiplyBase(Expression exp) throws AnalyticCalcException{

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }
        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " * " + otherExpression;

        boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
        AnalyticCalc.setOpenBrackets(false);
        Expression nodes = calc.evaluateToNodes(difference, true);
        AnalyticCalc.setOpenBrackets(openBracketsSaved);

        return nodes;
    }

    /**
     * Same text as divide, evaluated the way subtractBase does.
     */
    public Expression divideBase(Expression exp) throws AnalyticCalcException{

        if (exp.getExpressionTerms().isEmpty()) {
            return this.clone();
        }

        String thisExpression = this.toString();
        String otherExpression = exp.toString();

        if (!thisExpression.isEmpty()) {
            thisExpression = "(" + thisExpression +")";
        }
        if (!otherExpression.isEmpty()) {
            otherExpression = "(" + otherExpression +")";
        }

        String difference = thisExpression + " / " + otherExpression;

        boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
        AnalyticCalc.setOpenBrackets(false);
        Expression nodes = calc.evaluateToNodes(difference, true);
        AnalyticCalc.setOpenBrackets(openBracketsSaved);

        return nodes;
    }

    @Override
    public String toString() {

        // Concatenates each term's text and drops a single leading + or *, so +a-b becomes a-b. An
        // empty expression gives the empty string, which also keeps charAt(0) from running on an
        // empty buffer.
        StringBuffer result = new StringBuffer();

        if (formula.size() != 0) {

            for (Term term : this.formula) {
                result.append(term.toString());
            }

            char symbol = result.charAt(0);
            if ((symbol == '+')|| (symbol == '*')) {
                result.deleteCharAt(0);
            }
        }
    
        return result.toString();
    }

    /**
     * Renders like toString, but without stripping a leading sign, and records a Location tree.
     * This expression's location is linked to parent, and each term starts at position plus the
     * length of the text before it: terms a and +b from position 10 start at 10 and 11, and the
     * size becomes 3.
     */
    public String toStringWithLocation(Integer offset, Integer position, Location parent) {

        int uiSize = 0;

        Location location = new Location(position, Location.LocationType.EXPRESSION, this);
        location.setParent(parent);

        if (parent != null) {
            parent.addChild(location);      
        }

        StringBuffer result = new StringBuffer();

        if (formula.size() != 0) {

            for (Term term : this.formula) {
                String strTerm = term.toStringWithLocation(offset, position + uiSize, location);
                uiSize += strTerm.length();
                result.append(strTerm);
            }
        }
 
        location.setSize(result.length());
        return result.toString();
    }

    public String getValusAsString() {

        // The first term uses getValusAsString and later ones the variant with a plus sign, so a
        // separator appears only between terms.
        StringBuffer result = new StringBuffer();

        for (Term term : this.formula) {
            if (result.length() > 0) {
                result.append(term.getValusAsStringWithPlusSign());
            } else {
               result.append(term.getValusAsString());
            }
        }

        return result.toString();
    }

    
    /**
     * Manual test driver: prints a few divisions and replacements, then evaluates each entry of
     * strings and compares it with results at the same index. Each mismatch is printed with the
     * expected text, followed by an overall flag.
     */
    public static void main(String[] args) throws AnalyticCalcException {
        
        AnalyticCalc calc = new AnalyticCalc();



        String exp1 = "a+b";
        String exp2 = "-1";

        
        Expression expression1 = calc.generateExpression(exp1);
        Expression expression2 = calc.generateExpression(exp2);

        Expression res = expression1.divide(expression2);
            
        String result = res.toString();

        System.out.println();
        System.out.println(result);
        

        String exp = "3*(20 -2*7*x)";
        Expression expression = calc.generateExpression(exp);

        String result2 = calc.evaluate(exp);

        System.out.println();
        System.out.println(expression.toString());


        String exp21 = "y^2/a-9/a-y/a-22";
        Expression expression21 = calc.generateExpression(exp21);

        String exp3 = "-8*d";
        Expression expression3 = calc.generateExpression(exp3);

        Expression result21 = expression21.divide(expression3);

        System.out.println("divide (" + exp21 + ")" + " / " + "(" + exp3 + ")");
        System.out.println(result21.toString());
        System.out.println();


        // Two occurrences of a*x + c*z are replaced with d by the String overload of
        // replaceExpression.
        String exp4 = "a*x + b*y + c*z + b*y + a*x + c*z";
        Expression expression4 = calc.generateExpression(exp4);


        expression4.replaceExpression("a*x + c*z", "d");


        System.out.println();
        System.out.println(expression4.toString());


        String exp5 = "(a*x + b*y + c*z)^2 + b*y + a*x + c*z";
        Expression expression5 = calc.generateExpression(exp5);


        expression5.replaceExpression("a*x + c*z", "d");

        System.out.println();
        System.out.println(expression5.toString());


        // results[k] is the expected output for strings[k]; entries past the end of results are
        // printed without a check.
        String[] strings = {
            "3*b/(3-2*b) -3*b/(3-2*b)",
            "3/(3-2*b)*b-3*b/(3-2*b)",
            "3/(a + 3 - 2*b) - 2/(a + 3 - 2*b)*b + a/(a + 3 - 2*b) - 2/(3-2*b)",
            "cos(3.14159256)",
            "a*0 + 1^x + a^1 + (2*x)^2 + 3/(a + 3 - 2*b) - 2/(a + 3 - 2*b)*b + a/(a + 3 - 2*b) - 2/(3-2*b)",
            "3/(a + 3 - 2*b) - 2/(a + 3 - 2*b)*b + a/(a + 3 - 2*b)",
            "(d) / (a*d - b*c)",
            "f(x*(x + 1))",
            "f(x)",
            "x * y * x^2 /y",
            "5 * (x + 1) * 2 * y * (x + 1)^2 / y",
            "5 * 1 * 2 * y * (2*1) / y",
            "x*x^2",
            "3 * 2^3",
            "+x*(+x)^2",
            "+x*(-x)^2",
            "+x*(+x)^2*x^(0.5)",
            "+2*(+2)^2*2^(0.5)",
            "(x+1)*(x+1)^2",
            "(-x)^2",
            "3*(20 -2*7)",
            "3*(20 -2*7*x)",
            "x *( f(x*(x + 1)) - (x - 1)*(x^2 + 2*x - 5) + 2*(x - 2)^3)",
            "+x*(-x)^2",
            "a*0 + 1^x + a^1 + (2*x)^2",
            "2^2^3",
            "2/a - 3/a",
            "((-7.25)^(1/2))^(1/3)",
            "(-7.25*a)^(1/3)",
            "(-7.25*a)^(0.33)",
            "(-27*a)^(0.33)",
            "(-27*a)^(1/3)",
            "(-7.25)^(1/2)",
            "((-7.25)^(1/2))^(1/3)",
            "(-7.25)^(1/2)*(-2)^(1/3)",
            "(-7.25)^(1/2)*(-2)^(1/3)",
            "(-27)^(1/3)",
            "a*(-27)^(1/3)",
            "(-7.25)^(1/2)*(-2)^(1/3)",
            "(-7.25)^(1/2)*(-2)^(1/3)*(-2)^(1/3) ",
            "(-a*27)^(1/3)",
            "a^x  *a^y",
            "a^x  /a^y",
            "1/a^x  *a^y",
            "1/a^x  /a^y",
            "1^x",
            "x/(2*x^2)",
            "y^-2/y^-3",
            "a^(-3/2 - 1)",
            "a^(-2/3 - 1)",
            "a^(2/-3 - 1)",
            "a^(-2/-3 - 1)",
            "i^(2*i)",
            "i^i",
            "2^i",
            "2^(2*i)",
        };


        String[] results = {
            "0",
            "0",
            "1-2/(3-2*b)",
            "-0.9999999999999957",
            "a+4*x^2-2/(3-2*b)+2",
            "1",
            "d/(a*d-b*c)",
            "f(x^2+x)",
            "f(x)",
            "x^(3)",
            "10*x^(3)+10+30*x^2+30*x",
            "20",
            "x^(3)",
            "24",
            "x^(3)", //"+x*(+x)^2",
            "x^(3)", //"+x*(-x)^2",
            "x^3.5", //"+x*(+x)^2*x^(0.5)",
            "11.313708498984761", //"+2*(+2)^2*2^(0.5)",
            "x^(3)+1+3*x^2+3*x", //"(x+1)*(x+1)^2",
            "x^2", //"(-x)^2",
            "18", //"3*(20 -2*7)",
            "60-42*x",  //"3*(20 -2*7*x)",
            "f(x^2+x)*x+x^(4)-21*x-13*x^(3)+31*x^2", //  "x*( f(x*(x+1)) - (x-1)*(x^2+2*x-5) + 2*(x-2)^3)"
            "x^(3)", //"+x*(-x)^2",
            "a+4*x^2+1", //"a*0 + 1^x + a^1 + (2*x)^2",
            "256",  //"2^2^3",
            "-1/a", //"2/a - 3/a",
            "1.2048148157436576+0.6956001581932499*i", //((-7.25)^(1/2))^(1/3)
            "-1.9354383203138983*a^(1/3)", //"(-7.25*a)^(1/3)"
            "0.9787339658162125*a^0.33+1.6549487557754594*i*a^0.33", // "(-7.25*a)^(0.33)"
            "1.510438894097071*a^0.33+2.5540126896241837*i*a^0.33", // (-27*a)^(0.33)"
            "-3*a^(1/3)", //(-27*a)^(1/3)
            "2.692582403567252*i", // "(-7.25)^(1/2)"
            "1.2048148157436576+0.6956001581932499*i", // "((-7.25)^(1/2))^(1/3)"
            "-3.392441248830913*i", //(-7.25)^(1/2)*(-2)^(1/3)
            "-3.392441248830913*i", //(-7.25)^(1/2)*(-2)^(1/3)
            "-3", //"(-27)^(1/3)"
            "-3*a", //"a*(-27)^(1/3)"
            "-3.392441248830913*i", //"(-7.25)^(1/2)*(-2)^(1/3)"
            "4.274208139933719*i", //"(-7.25)^(1/2)*(-2)^(1/3)*(-2)^(1/3) "
            "-3*a^(1/3)", //"(-a*27)^(1/3)"
            "a^(x+y)", //"a^x  *a^y"
            "a^(-y+x)", //"a^x  /a^y",
            "a^(-x+y)", //"1/a^x  *a^y",
            "a^(-x-y)", //"1/a^x  /a^y",
            "1", //"1^x",
            "1/2*x^(-1)", //"x/(2*x^2)",
            "y", //"y^-2/y^-3",
            "a^(-5/2)", //"a^(-3/2 - 1)",
            "a^(-5/3)", //"a^(-2/3 - 1)",
            "a^(-5/3)", //"a^(2/-3 - 1)",
            "a^(-1/3)", //"a^(-2/-3 - 1)",
            "0.043213918263772265", //"i^(2*i)",
            "0.20787957635076193", //"i^i",
            "0.7692389013639721+0.6389612763136348*i", //"2^i",
            "0.18345697474330172+0.9830277404112437*i",  ///"2^(2*i)"
        };



        System.out.println();
        System.out.println();

        int index = -1;
        boolean allCheck = true;

        for (String str : strings) {

            ++index;

            String result3 = calc.evaluate(str);

            // Only indices covered by results take part in allCheck.
            if (index < results.length) {
                boolean check = results[index].equals(result3);

                allCheck  = allCheck && check;

                System.out.print(str +" = ");
                if (!check) {
                    System.out.println(result3 + "  " + check + " shoud be " + results[index]);
                } else {
                    System.out.println(result3 + "  " + check);
                }

            } else {
                System.out.print(str +" = ");
                System.out.println(result3);
            }
        }

        System.out.println();
        System.out.println("Overall: " + allCheck);
        System.out.println();

        ArrayList<Tnode> newArray = new ArrayList<>();

		// Builds (9 - 72)^0.5 by hand: a two-term expression, with the 72 term set to MINUS,
		// becomes the base argument of a FUNCTION node named ^, with 0.5 as the exponent.
		Tnode nine = new Tnode(Element.ElementType.DOUBLE, 9.0);
        Tnode seventwo = new Tnode(Element.ElementType.DOUBLE, 72.0);

        Term nineTerm = new Term(nine);
        Term seventwoTerm = new Term(seventwo);

        seventwoTerm.setOperation(Term.Operation.MINUS);

        Expression expression6 = new Expression();

        expression6.addTerm(nineTerm);
        expression6.addTerm(seventwoTerm);

        Tnode node = new Tnode(Element.ElementType.FUNCTION, "^");
        Tnode base = new Tnode(Element.ElementType.EXPRESSION, expression6);
        Tnode power = new Tnode(Element.ElementType.DOUBLE, 0.5);
        node.addFunctionArgument(base);
        node.addFunctionArgument(power);

        ArrayList<ArrayList<Tnode>> array = new ArrayList<>();
        ArrayList<Tnode> row = new ArrayList<>();
        array.add(row);

        row.add(node);

        // The single row starts with a non-operation node, so it becomes one PLUS term.
        Expression res1 = new Expression(array);

        String strRes1 = res1.toString();

		// Only the last assignment to exp is evaluated.
		exp = "3*b/(3-2*b) -3*b/(3-2*b)";

        exp = "(2)^2";
        exp = "-2*x^(3)+x^3";

        Expression result3 = calc.evaluateToNodes(exp);
        System.out.println(result3.toString());
        System.out.println();


        exp = "(-1/(a + b)) * (6)";

        calc.evaluateToNodes(exp);

        exp1 = "b";
        expression1 = calc.generateExpression(exp1);

        exp2 = "a*d - b*c";
        expression2 = calc.generateExpression(exp2);

        Expression div = expression1.divide(expression2);

		System.out.println("divide (" + exp1 + ")" + " / " + "(" + exp2 + ")");
        System.out.println(div.toString());
        System.out.println();


        exp = "x*(-2*x)^2";
        String result31 = calc.evaluate(exp);
        System.out.print(exp +" = ");
        System.out.println(result31);
        System.out.println();


        String[] exp8 = {
            "(d) / (a*d - b*c)",
            "f(x*(x + 1))",
            "f(x)",
            "x * y * x^2 /y",
            "5 * (x + 1) * 2 * y * (x + 1)^2 / y",
            "5 * 1 * 2 * y * (2*1) / y",
            "x*x^2",
            "3 * 2^3",
            "+x*(+x)^2",
            "+x*(-x)^2",
            "+x*(+x)^2*x^(0.5)",
            "+2*(+2)^2*2^(0.5)",
            "(x+1)*(x+1)^2",
            "(-x)^2",
            "3*(20 -2*7)",
            "3*(20 -2*7*x)",
            "x *( f(x*(x + 1)) - (x - 1)*(x^2 + 2*x - 5) + 2*(x - 2)^3)"
         };

        for (String str2 : exp8) {
            String result4 = calc.evaluate(str2);
            System.out.print(str2 +" = ");
            System.out.println(result4.toString());
         }

         System.out.println();

         // Only the last assignment to expr counts, so factorExplicit runs on 5*(x^2 + x)^y and
         // its result then goes through preBeautify and postBeautify.
         String expr = "a*(-x)^2 + b*y - 7*x + 5*((x + 1)*y*x)";
         Expression expression8 = calc.generateExpression(expr);

         Expression exp9 = expression8.groupTermsContain("x");
         Expression exp10 = expression8.groupTermsDoNotContain("x");

         System.out.println(exp9.toString());
         System.out.println(exp10.toString());

         System.out.println();

         expr = "a*(-x)^2 + b*y - 7*x + 5*((x + 1)*y*x)";
         expr = "a*x^2 + c*x*d + b*z*x";
         expr = "5*(x^2 + x)^y";

         Expression expression9 = calc.generateExpression(expr);
         Expression exp11 = expression9.factorExplicit("x");
         exp11.preBeautify(false);
         exp11.postBeautify(false);
         System.out.println(exp11.toString());
         System.out.println();

    }
}
