package com.taldatec.smiparser;

import java.util.Stack;

/**
 * Node stack for building the tree. sp counts the nodes on the stack, mk is the stack height when
 * the current scope opened, and marks holds the marks of enclosing scopes.
 */
class JJTSMIParserState {
   private Stack<Node> nodes;
   private Stack<Integer> marks;

   private int sp;        // number of nodes on stack
   private int mk;        // current mark
   private boolean node_created;

   private boolean    saveNext;
   private Node       saveNode;

   JJTSMIParserState() {
      nodes = new Stack<Node>();
      marks = new Stack<Integer>();
      sp = 0;
      mk = 0;
   }

   /* Determines whether the current node was actually closed and
      pushed.  This should only be called in the final user action of a
      node scope.  */
   boolean nodeCreated() {
      return node_created;
   }

   /* Call this to reinitialize the node stack. */
   void reset() {
      nodes.removeAllElements();
      marks.removeAllElements();
      sp = 0;
      mk = 0;
   }

   /* Returns the root node of the AST.  It only makes sense to call
      this after a successful parse. */
   Node rootNode() {
      return (Node)nodes.elementAt(0);
   }

   /* Pushes a node on to the stack. */
   void pushNode(Node n) {
      nodes.push(n);
      ++sp;
   }

   /* Returns the node on the top of the stack, and remove it from the
      stack.  */
   Node popNode() {
      // Popping below the current mark leaves that scope, so the enclosing mark is restored.
      if (--sp < mk) {
         mk = ((Integer)marks.pop()).intValue();
      }
      return (Node)nodes.pop();
   }

   /* Returns the node currently on the top of the stack. */
   Node peekNode() {
      return (Node)nodes.peek();
   }

   /* Returns the number of children on the stack in the current node
      scope. */
   int nodeArity() {
      return sp - mk;
   }


   /**
    * Discards every node pushed in this scope along with the scope itself.
    */
   void clearNodeScope(Node n) {
      while (sp > mk) {
         popNode();
      }
      mk = ((Integer)marks.pop()).intValue();
   }


   /**
    * Starts a scope at the current stack height. Nodes pushed after this become candidate children
    * of n.
    */
   void openNodeScope(Node n) {
      marks.push(new Integer(mk));
      mk = sp;
      n.jjtOpen();
      // After setSaveNext(true), the next opened node is kept as the save node until it is closed.
      if (saveNext) {
          saveNext = false;
          saveNode = n;
      }
   }
   
   Node getSaveNode() {
     return saveNode;
   }
   
   void closeNodeScope(Node n, int num) {
      // The outer mark is restored before popping, so popNode does not pop marks again for these
      // children.
      mk = ((Integer)marks.pop()).intValue();
      // Children come off in reverse order, and num counts down to put them back in source order.
      // For example, num 3 stores the last child at index 2.
      while (num-- > 0) {
         Node c = popNode();
         c.jjtSetParent(n);
         n.jjtAddChild(c, num);
      }
      n.jjtClose();
      pushNode(n);
      node_created = true;
      if (saveNode == n) {
         saveNode = null;
      }
   }


   void closeNodeScope(Node n, boolean condition) {
      if (condition) {
         // Arity must be read before the mark is popped, because it is measured against this
         // scope's mark.
         int a = nodeArity();
         mk = ((Integer)marks.pop()).intValue();
         while (a-- > 0) {
            Node c = popNode();
            c.jjtSetParent(n);
            n.jjtAddChild(c, a);
         }
         n.jjtClose();
         pushNode(n);
         node_created = true;
         if (saveNode == n) {
            saveNode = null;
         }
      } else {
         // On a false condition the node is dropped, but its children stay on the stack for the
         // enclosing scope.
         mk = ((Integer)marks.pop()).intValue();
         node_created = false;
      }
   }

   void setSaveNext(boolean b) {
      saveNext = b;
   }

}
