/*
 * Implements an editor sketch mode that draws zig-zag chains of atoms joined by single bonds. A
 * button press either hands a click on a bond to the inherited bond mode or starts a chain in the
 * editor, and a later press or release ends it. Drags in between go through the editor's
 * dragChain. The static regenerateChain methods compute chain geometry from the pointer: one
 * rebuilds the whole chain to a length set by the drag distance, the other grows or shrinks it by
 * one atom. isChain and findAtomInMol recognise chain-shaped graphs and find the molecule atom
 * under the chain's first atom.
 */
package beldetia.marvin.sketch;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.sketch.util.validation.BondDrawing;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

public class ChainSM extends BondSM {
    private static final long serialVersionUID = 6282033706405196916L;

    
    /**
     * Passed to the editor's dragChain on every drag; set only through a constructor and carried
     * over by the copy constructor.
     */
    private boolean tool = false;
    
    /**
     * Angle in radians between pointer and chain axis, summed across calls to the first
     * regenerateChain; static, so every instance and call shares it. Reset to 0 whenever it passes
     * half a 15-degree step.
     */
    private static double rotateDelta = 0;
    /**
     * Side (+1 or -1) on which odd-indexed atoms of the rebuilt chain sit; it flips only once
     * rotateDelta passes ±7.5 degrees, so small pointer wobbles keep the current side.
     */
    private static int direction = 1;

    public ChainSM(MolEditor ed) {
        super(ed, 1);
    }

    public ChainSM(MolEditor ed, boolean tool) {
        super(ed, 1);
        this.tool = tool;
    }

    protected ChainSM(ChainSM orig) {
        super(orig);
        this.tool = orig.tool;
    }
    
    /**
     * Builds a fresh four-atom chain on each call and places it at the mode's origin.
     */
    public Molecule getMol() {
        Molecule mol = newChainMolecule();
        mol.moveTo(this.origin);
        return mol;
    }
    
    public boolean getTool() {
    	return tool;
    }
     
    /**
     * Requires a ChainSM plus the inherited comparison; the tool flag is not compared.
     */
    public boolean containedObjectEquals(SketchMode mode) {
        return mode != null && (mode instanceof ChainSM) && super.containedObjectEquals(mode);
    }
   
    public Object clone() {
        return new ChainSM(this);
    }
       
    /**
     * Returns 0 on every path.
     */
    public int buttonDown(boolean doubleClick, int msk) {
        final MolEditor ed = getEditor();
        if (ed.isMoveModePersistent()) {
            return 0;
        }
        Molecule mol = ed.getMol();

        if (tryOpenSgroupURL(doubleClick, msk, ed.getPointedObject()))
        {
        	return 0;
        }

        
        int flag = 0;
        boolean b = false;
        ed.setMoveMode(0,false);
        
        // An empty current fragment means no chain is being drawn, so this press starts one;
        // otherwise the press ends the chain in progress.
        if(ed.getCurfrag().isEmpty()) {
            synchronized(mol.getLock()) {
                ed.edit(14);

                PointedObject po = ed.getPointedObject();
        
                MolBond stb = null;
                if(po != null && po instanceof BondPO)
                    stb = ((BondPO)po).getBond();
                // A press on a bond is handled as plain bond drawing by BondSM.
                if(stb != null)
                    super.buttonDown(doubleClick, msk);
                else {
                	DPoint3 ofs = ed.getPointerPos();
                    // The start atom sits at the pointer; over an atom the chain starts only if
                    // BondDrawing allows a bond from it, and over empty space it always starts.
                    MolAtom startAtom = new MolAtom(0,ofs.x,ofs.y,ofs.z);
                    MolAtom atom = null;
                    if (po != null && po instanceof AtomPO) {
                        atom = ((AtomPO)po).getAtom();
                    }
                    
                    if (atom == null || BondDrawing.isAllowedFrom(atom)) {
                        ed.startChain(startAtom);
                    }
                } // if
            }
        }
        else // The chain is active in editor, so the button down finishes it.
        {
            ed.endBondOrChainDrawing();
        }

        if(b)
            ed.historize(b);

        return flag;
    }


    public int buttonUp(int msk, boolean historize) {
        final MolEditor ed = getEditor();
        int flag = 0;
        
        MDocument fragM = ed.getCurfrag();

        if(!fragM.isEmpty()) {
        	double dx;
        	double dy;
        	synchronized(ed.getMol().getLock()) {
                MoleculeGraph fmol = fragM.getMainMoleculeGraph();
                MolBond stb = fmol.getBond(0);
                // The first bond's first atom is where the chain began; converting it to pointer
                // coordinates lets dx and dy measure the drag in the same space as getPointerPos.
                DPoint3 ofs = ed.toPointerCoordinates(stb.getAtom1().getLocation());

                DPoint3 realpos = ed.getPointerPos();
                dx = realpos.x - ofs.x;
                dy = realpos.y - ofs.y;
        	}

            // The threshold is 1.54 times the stick distance; with a stick distance of 20, dd is
            // 30.8, so the drag must exceed 30.8 to end the chain on release.
            double dd = ed.getStickdst() * 1.54;

            // endBondOrChainDrawing is called only when nothing is pointed at or the drag went
            // beyond dd; if it returns false, control falls through to the atom-click check.
            if((ed.getPointedObject() == null || (ed.isDragged() && (dx * dx + dy * dy) > dd * dd))
                                 && ed.endBondOrChainDrawing()) {
                msk = 2;
                ed.chainDragging = false;
                return msk;
            }

            PointedObject po = ed.getPointedObject();
            // A click on an atom without dragging goes to atomClicked, whose result is returned.
            if (po != null && (po instanceof AtomPO) && !ed.isDragged()) {
                flag = ed.atomClicked(((AtomPO) po).getAtom()); 
            }
        }

        // chainDragging is cleared on both return paths.
        ed.chainDragging = false;
        return flag;
    }


    public boolean pointerDrag(int msk) {
        final MolEditor ed = getEditor();
        MoleculeGraph ng = ed.getCurfrag().getMainMoleculeGraph();
        // Only a fragment with at least two atoms and exactly one bond fewer than atoms is
        // dragged; anything else returns false without calling dragChain.
        if(ng.getAtomCount() < 2 || ng.getBondCount() != (ng.getAtomCount() - 1))
            return false;
        return ed.dragChain(tool);
    }

    
    /**
     * Template is a1-a2-a3-a4 with three single bonds, the same four-atom shape isChainInHand
     * accepts.
     */
    private Molecule newChainMolecule()
    {
        MolAtom a1 = new MolAtom(0);
        MolAtom a2 = new MolAtom(0);
        MolAtom a3 = new MolAtom(0);
        MolAtom a4 = new MolAtom(0);
        Molecule mol = new Molecule();
        mol.add(a1);
        mol.add(a2);
        mol.add(a3);
        mol.add(a4);
        mol.add(new MolBond(a1,a2,1));
        mol.add(new MolBond(a2,a3,1));
        mol.add(new MolBond(a3,a4,1));

        layoutChain(mol,0.0);
        return mol;
    }



    void layoutChain(MoleculeGraph mol, double rotdeg ) {
        CTransform3D trmx = new CTransform3D();
    	// Bonds here are half of 1.54: xo ≈ 0.667 and yo = 0.385 give sqrt(xo² + yo²) = 0.77 per
    	// bond.
    	double len = 0.5;
        double xo = len * 1.54 * Math.sqrt( 3.0 ) / 2.0;
        double yo = len * 1.54 / 2.0;

        final MolAtom a1 = mol.getAtom(0);
        final MolAtom a2 = mol.getAtom(1);
        final MolAtom a3 = mol.getAtom(2);
        final MolAtom a4 = mol.getAtom(3);

        // a4 is the anchor: it keeps its location and the others are laid out to its left,
        // alternating between the anchor's y and yo below it.
        final DPoint3 p1 = a4.getLocation();

        // After placement the whole chain is turned by rotdeg about the z axis through the anchor.
        trmx.setRotation(0,0,1,rotdeg);
        trmx.setRotationCenter(p1);

        a1.setXYZ(p1.x - 3.0*xo, p1.y - yo, p1.z);
        a2.setXYZ(p1.x - 2.0*xo, p1.y,      p1.z);
        a3.setXYZ(p1.x      - xo, p1.y - yo, p1.z);
        a4.setXYZ(p1.x,           p1.y,      p1.z);

        mol.transform(trmx);
    }



    /**
     * Regenerates the zig-zag chain when the user drags the pointer away
     * from the first atom of the molecule. The number of atoms follows the
     * dragged distance (at least two atoms).
     * @param mol atom array that contains the zig-zag chain.
     * @param curr target position of the chain end.
     * @param p real pointed position, used to choose the zig-zag direction.
     * @param tr transformation applied to the input positions.
     * @param rtr transformation applied to the computed atom positions.
     */
    static void regenerateChain( Molecule mol, DPoint3 curr, DPoint3 p, 
            CTransform3D tr, CTransform3D rtr ) 
    {
        // tr is applied to start, curr and p before any computation, and rtr to each computed
        // position before it is stored; atom 0 is never repositioned.
        final DPoint3 start = mol.getAtom(0).getLocation();
        tr.transform(start);
        tr.transform(curr);
        tr.transform(p);

        // Regenerating the chain...
        double sn = 1.54 * Math.sqrt( 3.0 ) / 2.0; // horizontal length of bond.
        // sni is the sideways offset; with sn ≈ 1.334, an on-axis atom to an offset atom spans
        // sqrt(1.334² + 0.77²) = 1.54 when the chain lies in the xy plane.
        double sni = 1.54 / 2.0;
        
        // Atom count follows drag length: at distance 4.0, 4/1.334 ≈ 3.0 rounds to 3, giving 4
        // atoms; any distance under about 0.67 still gives the minimum of 2.
        int nodePlus = Math.max( 2, 
                (int)Math.round( start.distance(curr) / sn ) + 1 );
        // Grows by appending atoms each bonded to the previous last, or shrinks by removing from
        // the end, so indices 0 to nodePlus-1 stay in chain order.
        if ( nodePlus > mol.getAtomCount() ) {
            for ( int i = mol.getAtomCount(); i < nodePlus; ++i ) {
                final MolAtom a = mol.getAtom( i - 1 );
                final MolAtom an = new MolAtom( 0 );
                mol.add( an );
                mol.add( new MolBond( a, an, 1 ) );
            }
        }
        else {
            for ( int i = mol.getAtomCount() - 1; i >= nodePlus; --i ) {
                mol.removeAtom(i);
            }
        }

        // Strict drawing: angle is multiple of 15 deg 
        // to avoid the arbitrary angle setting of the chain.
        double scalp = start.distance(curr);
        double vx = (curr.x - start.x) / scalp;
        double vy = (curr.y - start.y) / scalp;
        double vz = (curr.z - start.z) / scalp;
        // hl is the length of the direction's xy projection; the snap below rotates only that
        // projection and leaves vz unchanged.
        double hl = Math.sqrt( vx*vx + vy*vy );
        double stepSize = Math.PI / 12.0; // 15 deg
        double curdeg = Math.atan2(vy,vx);
        // Example: 0.30 rad (17.2 degrees) divided by 0.2618 rounds to 1, giving exactly 15
        // degrees.
        curdeg = Math.round(curdeg / stepSize) * stepSize;
        vx = hl * Math.cos(curdeg);
        vy = hl * Math.sin(curdeg);

        // basedeg uses the unsnapped direction, so rotdeg measures the pointer against the actual
        // start-to-curr line.
        double basedeg = Math.atan2( curr.y - start.y, curr.x - start.x );
        
        double rotdeg = 
                Math.atan2( p.y - start.y, p.x - start.x ) - basedeg;        
        // Because rotateDelta persists, small turns add up: three successive 3-degree turns reach
        // 9 degrees, exceed 7.5 and set direction to +1.
        rotateDelta += rotdeg;
        if (rotateDelta > stepSize/2.0) {
            direction = 1;
            rotateDelta = 0;
        }
        else if (rotateDelta < -stepSize/2.0) {
            direction = -1;
            rotateDelta = 0;
        }
        
        double sgn = direction;
        
        // (hvx, hvy) is the unit xy normal of the axis, turned +90 degrees for direction 1 and -90
        // degrees for -1.
        double hvx = -sgn * vy / hl;
        double hvy = sgn * vx / hl;
        double hvz = 0;
        
        DPoint3 fc = new DPoint3();
            
        // Atom i sits i·sn along the axis; odd indices are pushed sni to the side and even ones
        // stay on it, producing the zig-zag.
        for ( int i = 1; i < nodePlus; ++i ) {
            fc.x = start.x + i * sn * vx;
            fc.y = start.y + i * sn * vy;
            fc.z = start.z + i * sn * vz;
            if ( (i & 1) == 1 ) {
                fc.x += sni * hvx;
                fc.y += sni * hvy;
                fc.z += sni * hvz;
            }
            
            rtr.transform(fc);
            mol.getAtom(i).setLocation(fc);
        }
    }
    
    /**
     * Changes the chain by at most one atom per call, choosing each new atom's angle from the
     * previous bond and the pointer, and looks up the chain's first atom in mol to aim the first
     * bond against bonds already there.
     */
    static void regenerateChain( final MoleculeGraph mol, Molecule chain, 
            DPoint3 curr, DPoint3 p, CTransform3D tr, CTransform3D rtr ) 
    {
        int ocount = chain.getAtomCount();
        final MolAtom a0 = chain.getAtom(0);
        final DPoint3 start = a0.getLocation();
        tr.transform(start);
        tr.transform(curr);
        tr.transform(p);

        // Regenerating the chain...
        double sn = 1.54 * Math.sqrt( 3.0 ) / 2.0; // horizontal length of bond.
        
        // nodePlus is only used to tell whether a two-atom chain is still short enough to re-aim
        // its single bond.
        int nodePlus = Math.max(2, (int)Math.round( start.distance(curr) / sn ) + 1);

        // fp is the second-to-last atom; its distance to the pointer decides growth (above 1.5·sn
        // ≈ 2.0) or shrinkage (below 0.5·sn ≈ 0.67).
        final DPoint3 fp = chain.getAtom(ocount - 2).getLocation();
        tr.transform(fp);
        double dist = fp.distance(curr);

        if(ocount == 2 && nodePlus == ocount) {
            final MolAtom prevAtom = findAtomInMol(mol, a0);
            if(prevAtom != null) {
                // With no bonds on the matched atom, angle stays 0 and the bond points along +x.
                double angle = 0;
                final int lastBc = prevAtom.getBondCount();
    
                if(lastBc > 1) {
                    // With two or more bonds, the angle is the first value returned by
                    // getLargestBondAngle2D plus half the second.
                    double tmplor[] = GeomUtil.getLargestBondAngle2D(prevAtom);
                    angle = tmplor[0] + tmplor[1] / 2;
                } else if(lastBc == 1) {
                    final MolBond tmpb = prevAtom.getBond(0);
                    final DPoint3 prloc = tmpb.getOtherAtom(prevAtom).getLocation();
                    tr.transform(prloc);
                    
                    // Both angles are shifted into [π/2, 5π/2) so they compare without a wrap at
                    // ±π. Example: the existing bond points along +x (0 becomes 2π) and the
                    // pointer is at 45 degrees (2π + π/4), so angle = 2π + π/3 and the bond goes
                    // up at 60 degrees.
                    double orientingAngle = Math.atan2(curr.y-start.y, curr.x-start.x);
                    if (orientingAngle < Math.PI*0.5) {
                        orientingAngle += 2*Math.PI;
                    }
                    double originAngle = Math.atan2(start.y-prloc.y,
                            start.x-prloc.x);
                    if (originAngle < Math.PI*0.5) {
                        originAngle += 2*Math.PI;
                    }
                    
                    if (orientingAngle >= originAngle )
                        angle = originAngle + Math.PI / 3.0;
                    else
                        angle = originAngle - Math.PI / 3.0;
                }
    
                DPoint3 fc = new DPoint3();
                fc.x = start.x + Math.cos(angle) * sn;
                fc.y = start.y + Math.sin(angle) * sn;
    
                rtr.transform(fc);
    
                chain.getAtom(1).setLocation(fc);
                
                // Returning here means a re-aimed first bond is not extended in the same call.
                return;
            } else {
            	// With no matching atom the direction is snapped to a multiple of 30 degrees, and
            	// execution continues to the extension check below.
            	double angle = Math.atan2(curr.y-start.y, curr.x-start.x);
            	angle = Math.round(angle/(Math.PI/6)) * (Math.PI/6);
            	DPoint3 fc = new DPoint3();
                fc.x = start.x + Math.cos(angle) * sn;
                fc.y = start.y + Math.sin(angle) * sn;

                rtr.transform(fc);

                chain.getAtom(1).setLocation(fc);
            	
            }
        }
        
        if ( dist > sn * 1.5 ) {
            final MolAtom ln = chain.getAtom(ocount - 1);
            final MolAtom an = new MolAtom( 0 );
            chain.add( an );
            chain.add( new MolBond( ln, an, 1 ) );
            
            final DPoint3 fl = ln.getLocation();
            tr.transform(fl);
            double angle = fp.angle2D(fl.x,fl.y);
            
            DPoint3 p1 = fp;
            DPoint3 p2 = fl;
            
            int inversionFactor = 1;
            
            // The end with lower y (or lower x at equal y) goes in p1, and inversionFactor flips
            // the side sign so getBondSideToPoint's result is read consistently.
            if (fl.y < fp.y || 
                (Math.abs(fl.y-fp.y) == 0 && fl.x < fp.x)) {
                p1 = fl;
                p2 = fp;
                inversionFactor = -1;
            }

            int pSide = inversionFactor * DrawingUtil.getBondSideToPoint(p1, p2, curr);
            
            // Each new bond turns 60 degrees from the angle of the previous one, on a side chosen
            // by where the pointer lies.
            if (pSide < 0) {
                angle += Math.PI / 3.0;
            }
            else {
                angle -= Math.PI / 3.0;
            }

            DPoint3 fc = new DPoint3();

            // Both branches start from fl, the current last atom, because p1 is fl when inverted
            // and p2 is fl otherwise; the new atom is placed sn away.
            if(inversionFactor == -1) {
                fc.x = p1.x + Math.cos(angle) * sn;
                fc.y = p1.y + Math.sin(angle) * sn;
            } else {
                fc.x = p2.x + Math.cos(angle) * sn;
                fc.y = p2.y + Math.sin(angle) * sn;                
            }

            rtr.transform(fc);

            an.setLocation(fc);
        }  else if(ocount > 2 && dist > 0 && dist < sn * 0.5) {
            chain.removeAtom(ocount - 1);
        }
    }


    /**
     * Checks whether the graph is the chain held in hand.
     * @param mol a molecule graph that is checked to be a zig-zag chain.
     * @return true if the molecule is a chain of exactly four atoms.
     */
    static boolean isChainInHand( MoleculeGraph mol ) {
        return isChain(mol) && (mol.getAtomCount() == 4);
    }
    
    /**
     * Accepts graphs whose index-0 and last atoms have one bond each, every other atom has two,
     * and bonds number atoms minus one; a three-atom ring fails since it has 3 bonds, not 2.
     */
    static boolean isChain( MoleculeGraph mol ) {
        int nc = mol.getAtomCount();
        if ( nc < 2 || mol.getBondCount() != nc - 1 ) {
            return false;
        }
        
        final MolAtom t = mol.getAtom(0);
        if ( t.getBondCount() != 1 ) {
            return false;
        }
        
        final MolAtom te = mol.getAtom(nc - 1);
        if ( te.getBondCount() != 1 ) {
            return false;
        }
        
        for ( int i = 1; i < nc - 1; ++i ) {
            final MolAtom a = mol.getAtom(i);
            if ( a.getBondCount() != 2 ) {
                return false;
            }
        }
        
        // A Molecule carrying S-groups or with an input format set is not treated as a chain.
        if ( mol instanceof Molecule ) {
        	Molecule mm=(Molecule)mol; 
            if ( mm.getSgroupCount() != 0 ) {
                return false;
            }
            if (mm.getInputFormat() != null) {
                return false;
            }
        }
        
        return true;
    }
    
    
    
    /**
     * Matches by identity first, otherwise by exact coordinate equality (no tolerance) across the
     * graph union.
     */
    public static MolAtom findAtomInMol( MoleculeGraph mol, final MolAtom a ) {
        final DPoint3 faloc = a.getLocation();        
        DPoint3 curloc = new DPoint3(0,0,0);
        List candidateLst = new ArrayList();
        
        final MoleculeGraph mg = mol.getGraphUnion();
        for (int i=0; i<mg.getAtomCount(); ++i) {
            MolAtom b = mg.getAtom(i);
            // An identity match returns at once, even if position matches were already collected.
            if (b == a) {
                return a;
            }
            b.getLocation( curloc );
            if (curloc.equals(faloc)) {
                candidateLst.add(b);
            }
        }
        
        // A single position match is returned without checking bonds; with several, only those
        // with bonds similar to a's are kept, and null results unless exactly one remains.
        if (candidateLst.size() == 1) {
            return (MolAtom)candidateLst.get(0);
        }
        
        // get the one with similar bonds...
        for (int i=candidateLst.size()-1; i>=0; --i) {
            if ( ! ((MolAtom)candidateLst.get(i)).haveSimilarBonds(a) ) {
                candidateLst.remove(i);
            }
        }
        
        if (candidateLst.size() == 1) {
            return (MolAtom)candidateLst.get(0);
        }
        else {
            // if candidateLst.size() == 0 or 2 and more...
            return null;
        }
    }
}
