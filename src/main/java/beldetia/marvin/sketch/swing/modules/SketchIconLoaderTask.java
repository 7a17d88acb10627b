/*
 * Runs one icon-loading task for eight icon resource paths, once, during class initialization.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.uif.resource.IconLoaderTask;
import beldetia.marvin.util.CallbackIface;

public class SketchIconLoaderTask extends IconLoaderTask implements CallbackIface
{
    static {
        // The static block runs on the thread that first initializes the class; run is called
        // directly, not on a new thread.
        SketchIconLoaderTask task = new SketchIconLoaderTask();
        task.run();
    }

    public SketchIconLoaderTask() {
        super(new String[] {
            "beldetia/icons/marvin/charge-plus16.png",
            "beldetia/icons/marvin/color24.png",
            "beldetia/icons/marvin/open24.png",
            "beldetia/icons/marvin/reaction_arrows/reactB24.png",
            "beldetia/icons/marvin/braces/braces24.png",
            "beldetia/icons/marvin/bonds/bond-aromatic16.png",
            "beldetia/icons/marvin/graphics/electronflow1e24.png",
            "beldetia/icons/marvin/chemical/absolute_stereo16.png"
        });
    }

    @Override
    public Object callback(String key, Object param) {
        // Returns null for every key.
        return null;
    }
}
