/*
 * Turns one resource's lines into storage entries: each line becomes an AbbrevGroup at the owner's
 * dimension as it stands when the task runs, keyed by its prior name. A read failure makes runImpl
 * return null instead of a list.
 */
package beldetia.util.abbrevgroup;

import beldetia.util.storage.PreloadableStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AbbrevGroupLoadTask extends PreloadableStorage.PreloadTask {

    final String resourceName;
    final AbbrevGroupStorage owner;

    AbbrevGroupLoadTask(AbbrevGroupStorage fromStorage, String loadResource) {
        // Binds the inner PreloadTask superclass to the owning storage instance.
        fromStorage.super();
        owner = fromStorage;
        resourceName = loadResource;
    }

    protected List runImpl() {
        List result = new ArrayList();

        List lines;
        AbbrevGroup ag;
        try {
            lines = owner.readLines(resourceName);
            String s;

            // The update clause runs after the body, so each entry wraps the group just built from
            // the current line.
            for (Iterator iterator = lines.iterator(); iterator.hasNext(); result.add(owner.new 

            Entry(ag.getPriorName(), ag)))
            {
                s = (String) iterator.next();
                ag = new AbbrevGroup(s, owner.dimension);
            }

        } catch (IOException ioexception) {
            result = null;
        }
        return result;
    }
}
