/*
 * Undoable rename of one figure. The old name is taken at construction; undo saves the current
 * name before restoring the old one, and redo puts the saved name back, repainting the panel each
 * time.
 */
package com.c.undo;

import javax.swing.undo.AbstractUndoableEdit;

import com.c.draw.DrawPanel;
import com.norvovik.Figure;

public class TextEdit extends AbstractUndoableEdit
{
   private static final long serialVersionUID = 1L;
   private Figure shape;

   private String oldText;

   private String newText;

   private DrawPanel panel;

   public TextEdit(DrawPanel panel, Figure shape)
   {
      this.shape = shape;
      this.oldText = shape.getName();
      this.panel = panel;
   }

   @Override
   public void undo()
   {
      super.undo();
      this.newText = shape.getName();
      shape.setName(this.oldText);
      panel.repaint();
   }

   @Override
   public void redo()
   {
      super.redo();
      shape.setName(this.newText);
      panel.repaint();
   }
}
