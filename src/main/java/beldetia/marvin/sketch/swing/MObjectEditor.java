/*
 * Abstract base for editors of one MObject on a sketch panel, with hooks for setup, setting the
 * object, begin and end editing, the menu bar and updates.
 */
package beldetia.marvin.sketch.swing;

import beldetia.struc.MObject;

import java.io.Serializable;

import javax.swing.JMenuBar;

public abstract class MObjectEditor implements Serializable 
{

  public abstract void init(SketchPanel panel);

  public abstract void beginEditing();

  public abstract void endEditing();

  public abstract JMenuBar createMenuBar();

  //edit object and object mode
  public abstract void setMObject(MObject molobj);

  public abstract void update();

}
