/*
 * Describes a node in a tree of template sets: a leaf holds Template objects read lazily from its
 * location, while a node with containsTemplates false groups child sets in templateSets. The first
 * getTemplates call imports the template list, and unload drops it again unless the set is
 * editable. setBehaviour pushes a behaviour code down to loaded templates and to every child set.
 */
package beldetia.marvin.sketch.templates;

import java.util.ArrayList;

public class TemplateSet {

   private String name;

   private String location;

   /**
    * Fixed at construction; TemplateLibrary matches it against entry locations to find a set's
    * entry.
    */
   private String identifier;
   
   private int behaviour;
    
   /**
    * False marks a grouping node: getTemplates then yields an empty list, and getTemplateSet
    * searches its children.
    */
   private boolean containsTemplates = true;
   
   private boolean editable = false;
   
   /**
    * Null until first loaded or set; unload resets it to null for sets that are not editable.
    */
   private ArrayList templates = null;

   private ArrayList templateSets = new ArrayList();

   public TemplateSet(String identifier) {
       this(identifier, 0);
   }

   public TemplateSet(String identifier, int behaviour){
      this.identifier = identifier;
      this.behaviour = behaviour;
   }

   public String getIdentifier() {
       return identifier;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getLocation() {
      return location;
   }

   public void setLocation(String location) {
      this.location = location;
   }

   public boolean isContainsTemplates() {
      return containsTemplates;
   }

   public void setContainsTemplates(boolean containsTemplates) {
      this.containsTemplates = containsTemplates;
   }

   public boolean isEditable(){
      return editable;
   }

   public void setEditable(boolean editable){
      this.editable = editable;
   }

   public ArrayList getTemplates() {
      return getTemplates(Integer.MAX_VALUE);
   }
   
   /**
    * Synchronized so concurrent first calls import only once; maxNum limits only that first
    * import, and later calls return the cached list whatever maxNum they pass.
    */
   synchronized public ArrayList getTemplates(int maxNum) {
      if (templates == null) {
         templates = containsTemplates ? TemplateSetLocation.importTemplates(location, maxNum, behaviour): new ArrayList();
         if (editable) {
        	 // Imported templates take the set's editable flag, so an editable set hands out
        	 // editable templates.
        	 for ( Template tpl : (ArrayList<Template>) templates ) {
        		 tpl.setEditable(editable);
        	 }
         }
      }
      return templates;
   }

   public ArrayList getTemplateSets(){
      return templateSets;
   }

   /**
    * Depth-first search by location: a grouping child's subtree is searched before the child's own
    * location is compared, and the result is null when nothing matches.
    */
   public TemplateSet getTemplateSet(String loc) {
      for (TemplateSet tpl : (ArrayList<TemplateSet>) templateSets) {
          if (!tpl.containsTemplates) {
              TemplateSet ret = tpl.getTemplateSet(loc);
              if (ret != null){
                  return ret;
              }
          }
          if (loc.equals(tpl.getLocation())){
              return tpl;
          }
      }
      return null;
   }

   /**
    * Installs the list as given, without applying editable or behaviour to its templates.
    */
   public void setTemplates(ArrayList tpl){
      templates = tpl;
   }

   public void setTemplateSets(ArrayList tpl){
      templateSets = tpl;
   }

   @Override
   public String toString() {
      return getName();
   }

   public void unload() {
      // an editable set is kept: its templates are saved as they change
      if (!editable) {
         templates = null;
      }
   }

   public int getBehaviour(){
       return behaviour;
   }
   
   /**
    * Applies recursively to the children; templates not yet loaded get the new code at import,
    * since the import reads this field.
    */
   public void setBehaviour(int behaviour){
       this.behaviour = behaviour;
       if (templates != null){
           for (Template tpl: (ArrayList<Template>)templates){
               tpl.setBehaviour(behaviour);
           }
       }
       if (templateSets != null){
           for (TemplateSet tpl: (ArrayList<TemplateSet>)templateSets){
               tpl.setBehaviour(behaviour);
           }
       }
   }
}
