package mathlib.javaccTree;

import java.util.ArrayList;

import mathlib.algebra.Element;

/**
 * Rewrites a Tnode tree in place. A rewrite may lift another node to the top; that node is tracked
 * in newRoot while root is left unchanged.
 */
public class ExpTree 
{
    private Tnode root = null;

    private boolean cancelTraverse = false;
    private Tnode newRoot = null;

    public ExpTree()
    {
    }

    public ExpTree(Tnode node)
    {
        this.root = node;
    }

    public Tnode getRoot() 
    {
        return root;
    }

    public void setRoot(Tnode root) 
    {
        this.root = root;
    }

    public Tnode getNewRoot() 
    {
        return newRoot;
    }

    // minus(a,b) goes to plus(a,mul(-1,b))
    public void MinusToPlus()
    {
        cancelTraverse = false;

        // Each pass rewrites one minus and then restarts from the root, because the tree changed
        // under the loop. A pass with no change ends the loop. Each rewritten node becomes "+", so
        // it is never matched again.
        do
        {
            cancelTraverse = false;
            traverseMinusToPlus(root);
        }
        while (cancelTraverse);
    }

    /**
     * Rewrites the first minus found, e.g. a - b becomes a + (-1 * b). The right operand is taken
     * from child index 1.
     */
    private void traverseMinusToPlus(Tnode node)
    {
        if (cancelTraverse) return;

        // Check if minus operation
        if (node.type == Element.ElementType.OPERATION && node.identifier.equals("-"))
        {
            // Change operation name in place
            node.identifier = "+";

            // Create new * node
            Tnode newStarNode = new Tnode(Element.ElementType.OPERATION, "*");

            // Right operand of the minus node moves under the new * node
            Tnode child = node.getChild(1);

            // Disconnect original node from original minus node
            child.setParent(newStarNode);
            // The operand is removed before the * node is appended, so the * node takes its place
            // as the second child.
            node.removeNodeFromChildren(child);

            // Connect to original minus node
            node.addChild(newStarNode);
            newStarNode.setParent(node);

            // Create new -1 (Integer) node
            Tnode minusOne = new Tnode(Element.ElementType.INTEGER, -1);

            // Connect -1 and original child to new star node
            newStarNode.addChild(minusOne);
            // -1 is added first, so the product reads -1 * b.
            newStarNode.addChild(child);

            cancelTraverse = true;

            return;
        }
        
        int numChildren = node.getNumChildren();

        for (int k=0; k<numChildren; k++)
        {
            // Get child
            Tnode child = node.getChild(k);

            traverseMinusToPlus(child);
        }
    }

    // Take children * nodes of children + nodes, and children / nodes of children + nodes and reexpress in explicit form
    public String openBrackets()
    {
        // Function arguments are expanded first, each as its own tree.
        openAllFunctionArgBrackets();

        // Reset tree status
        newRoot = null;
        cancelTraverse = false;

        do
        {
            cancelTraverse = false;

            // Start at possibly new root node - note operations are applied to newRoot as well
            if (newRoot!=null) traverse(newRoot); else  traverse(root);
        }
        while (cancelTraverse);
        
        // After any lift to the top, newRoot holds the top and root is stale, so the formula comes
        // from newRoot.
        if (newRoot!=null) return newRoot.getFormula();
        return root.getFormula();
    }

    // Traverse from root node and find first * or / operation which has a child + or -
    // if so move this child to top of stack
    // child's children are unchanged, the other child is cloned to each of the children of the child
    // if / operation, only applies to left child of operation
    private void traverse(Tnode node)
    {
        if (cancelTraverse) return;
        
        boolean starNodeType = false;
        boolean slashNodeType = false;

        if (node.type == Element.ElementType.OPERATION)
        {
            // Check for * or / operation
            if (node.identifier.equals("*"))  
            {
                starNodeType = true;
            }
            else if (node.identifier.equals("/"))  
            {
                slashNodeType = true;
            }
        }

        // Traverse path
        int numChildren = node.getNumChildren();

        for (int k=0; k<numChildren; k++)
        {
            // Get child
            Tnode child = node.getChild(k);

            if (starNodeType)
            {
                // A * node distributes over a sum on either side.
                if (child.type == Element.ElementType.OPERATION && (child.identifier.equals("+")   ||
                                                                   child.identifier.equals("-"))) 
                {
                    moveNode(node, child);

                    // Tree changed, restart traverse from the root
                    cancelTraverse = true;
                    // Must return here because the child list just changed under this loop.
                    return;
                }
            }
            else if (slashNodeType)
            {
                // Only the numerator is split: (a+b)/c becomes a/c + b/c, while c/(a+b) has no
                // such expansion.
                if (k==0 && child.type == Element.ElementType.OPERATION && (child.identifier.equals("+")   ||
                                                                            child.identifier.equals("-"))) 
                {
                    moveNode(node, child);

                    // Tree changed, restart traverse from the root
                    cancelTraverse = true;
                    return;
                }
            }

            traverse(child);
        }
    }

    // Move node to top of stack
    // parent moves down to connect to all children of node in place of node
    // node takes place of parent at top
    // All children of node are converted to clones of parent in place of node
    private void moveNode(Tnode parent, Tnode child)
    {
        // For example, *(+(a,b), c) becomes +(*(a,c), *(b,c)). Each term goes to index 0 of its
        // clone, so c*(a+b) becomes a*c + b*c. For / only the left operand is ever moved, so
        // operand order holds.
        Tnode grandParent = parent.getParent();

        // The sum must leave parent before parent is cloned, or every clone would contain it.
        if (grandParent != null)
        {
            // Remove child node from parent
            parent.removeNodeFromChildren(child);

            // Child moves up to take place of parent
            grandParent.replaceNodes(parent, child);

            // Update parents
            child.setParent(grandParent);
            parent.setParent(null);
        }
        else
        {
            // Remove child node from parent
            parent.removeNodeFromChildren(child);

            // Element moves up to take place of parent
            // It will be up to the caller to update the main root node for the tree
            child.setParent(null);

            // root is not updated here; openBrackets reads newRoot instead.
            newRoot = child;
        }

        // Store children of child
        ArrayList<Tnode> buffer = new ArrayList<>();

        // The children are copied into buffer first, so the removal loop never iterates a list it
        // is changing.
        ArrayList<Tnode> childChildren = child.getChildren();

        for (int k=0; k<childChildren.size(); k++)
        {
            Tnode node = childChildren.get(k);
            buffer.add(node);
        }

        // Disconnect child's children
        for (int k=0; k<buffer.size(); k++)
        {
            Tnode node = buffer.get(k);
            child.removeNodeFromChildren(node);
        }

        // Replace child of child by parent clone
        // Parent clone become parents of the children of child
        for (int k=0; k<buffer.size(); k++)
        {
            Tnode node = buffer.get(k);

            // Clone parent
            Tnode clone = cloneBranch(parent);

            // Replace
            child.addChild(clone);
            clone.setParent(child);

            node.setParent(clone);
            // Inserting at 0 makes the original term the first operand of its clone.
            clone.addChild(0, node);
        }
    }

    private Tnode cloneBranch(Tnode branchNode)
    {
        Tnode cloneBranchNode = branchNode.clone();

        return cloneBranchNode;
    }

    private void cloneBranchTraverse(Tnode branchNode, Tnode cloneBranchNode) 
    {  
        int numChildren = branchNode.getNumChildren();

        for (int k=0; k<numChildren; k++)
        {
            // Get child of branch node
            Tnode childNode = branchNode.getChild(k);

            // Clone child node
            Tnode cloneChildNode = childNode.clone();

            // Set parent of clone node
            cloneChildNode.setParent(cloneBranchNode);

            // Connect clone node to parent
            cloneBranchNode.addChild(cloneChildNode);

            // Traverse down to next level
            cloneBranchTraverse(childNode, cloneChildNode);
        }
    }

    private void openAllFunctionArgBrackets()
    {
        traverseFuncArgTree(root);
    }

    private void openArgBrackets(Tnode node)
    {
        if (node.type != Element.ElementType.FUNCTION) return;

        ArrayList<Tnode> newArgs = new ArrayList<>();

        ArrayList<Tnode> args = node.getFunctionArgumentsAsNodesForTreeOperationsOnly();

        for (Tnode arg : args)
        {
            ExpTree expTree = new ExpTree(arg);

            // Turn minus into plus and multiply by -1
            expTree.MinusToPlus();

            // Open argument brackets
            expTree.openBrackets();

            // Get new root of branch
            Tnode newArgRoot = expTree.getNewRoot();

            // A null new root means the argument's top node did not move, so the original argument
            // is kept.
            if (newArgRoot!=null)
            {
                newArgs.add(newArgRoot);
            }
            else
            {
                newArgs.add(arg);
            }
        }

        // Add arguments back to function
        node.setFunctionArguments(newArgs);
    }

    // Traverse tree and open brackets inside the arguments of every function node
    private void traverseFuncArgTree(Tnode node)
    {  
        // Preorder: a function's arguments are rewritten before its children are visited.
        openArgBrackets(node);

        int numChildren = node.getNumChildren();

        for (int k=0; k<numChildren; k++)
        {
            // Get child of node
            Tnode child = node.getChild(k);

            // Traverse down to next level
            traverseFuncArgTree(child);
        }
    }
}
