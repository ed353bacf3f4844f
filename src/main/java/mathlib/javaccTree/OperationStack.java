package mathlib.javaccTree;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stack of operation names used while printing a formula.
 */
public class OperationStack
{
   private Deque<String> operations = new ArrayDeque<String>();

   public void push(String operation)
   {
      // ArrayDeque rejects null, so pushing null throws NullPointerException.
      operations.push(operation);
   }

   /**
    * @return the last pushed operation, or null when the stack is empty
    */
   public String pull()
   {
      // Takes from the head where push adds, so the order is last in, first out.
      return operations.poll();
   }
}
