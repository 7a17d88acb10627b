package beldetia.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class JCSearchUtil {

    /**
     * Creates an importer for the target given as a file name or as a
     * molecule string, using a copy of the search options whose search type
     * is mapped to the one used on the target side.
     */
    public static MolImporter getTargetImporter(MolSearchOptions mso, String target) throws
            FileNotFoundException, IOException, MolFormatException {
        // Search types 2, 4 and 7 map to 6, type 6 maps to 2, and all others pass through
        // unchanged.
        int st;
        // map the query side search type to the target side one
        switch (mso.getSearchType()) {
            case 2:
            case 4:
            case 7:
                st = 6;
                break;
            case 6:
                st = 2;
                break;
            default:
                st = mso.getSearchType();
        }

        // The importer is built from tmso, so the returned importer uses the mapped search type
        // rather than the one in mso.
        MolSearchOptions tmso = new MolSearchOptions(st);
        mso.clonecopyOptions(tmso);
        return getQueryImporter(tmso, target);
    }

    /**
     * Creates an importer for the query given as a file name or as a
     * molecule string. Query mode is switched on unless the input is SMILES
     * or not a SMARTS query, or the search type is 3.
     */
    public static MolImporter getQueryImporter(MolSearchOptions sso, String query) throws
            FileNotFoundException, IOException, MolFormatException {
        String[] fmts = MFileFormatUtil.splitFileAndOptions(query);
        String source = fmts[0];
        String inFmt = fmts[1];
        String qsrc = null;
        BufferedInputStream in;
        boolean queryMode = true;

        // A query is either a file name or the molecule text itself; fmts[1] holds any format
        // given with it.
        if (MFileFormatUtil.isURLOrFileName(source)) {
            File f = new File(source);
            // A missing file is reported on stderr and raised as IllegalArgumentException, not
            // FileNotFoundException.
            if (f.exists()) {
                String fn = f.getName();
                if (inFmt == null) {
                    // The format is derived from the file name only when the query string did not
                    // name one.
                    inFmt = MFileFormatUtil.getUnguessableFormat(fn);
                }
                if ((fn.endsWith(".smiles")) ||
                        (fn.endsWith(".smi")) ||
                        (fn.endsWith(".cxsmiles")) ||
                        (fn.endsWith("cxsmi"))) {
                    queryMode = false;
                }
                qsrc = f.getPath();
                in = new BufferedInputStream(new FileInputStream(f));
            } else {
                String e = "error: query file " + source + " is not available";
                System.err.println(e);
                throw new IllegalArgumentException(e);
            }
        } else {
            // Inline text stays out of query mode when its format starts with smi or cxsmi, or
            // when the options do not make it a SMARTS query.
            if ((inFmt != null && (inFmt.startsWith("smi") || (inFmt.startsWith("cxsmi")))) ||
                !(SearchUtil.isSmartsQuery(sso))) {
                queryMode = false;
            }
            in = new BufferedInputStream(new ByteArrayInputStream(source.getBytes()));
        }

        // qsrc remains null for inline text; file input passes its path.
        MolImporter mi = new MolImporter(new MolInputStream(in, inFmt, null, qsrc));
        // Search type 3 never enables query mode, whatever the input.
        if (queryMode && sso.getSearchType() != 3) {
            mi.setQueryMode(true);
        }
        return mi;
    }

}
