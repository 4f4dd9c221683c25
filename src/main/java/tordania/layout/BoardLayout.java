/*
 * Holds three static lookup tables of PointRotationY positions that the rest of the program reads
 * through static methods. The constructor fills a 49-entry array whose x and z are whole multiples
 * of scale. initialize fills an id-keyed map of positions, a list of those ids in insertion order,
 * and a separate list of 17 sequence ids. Because every field is static, the constructor must run
 * before spotAt and initialize before the other lookups. Until then the fields are null and the
 * reads throw NullPointerException. Each later call replaces the shared tables for all callers.
 */
package tordania.layout;

import android.util.SparseArray;

import tordania.transform.PointRotationY;

import java.util.ArrayList;

public final class BoardLayout {
    /**
     * Maps an integer id to its position. Only initialize fills it, with 17 entries. SparseArray
     * stores keys in sorted order, so the order in which entries were put is kept only in
     * keyOrder.
     */
    private static SparseArray spotsById;
    /**
     * Ids of spotsById in the order initialize added them. keyAt and spotAtKeyIndex index into it,
     * so valid indexes are 0 to 16.
     */
    private static ArrayList keyOrder;
    /**
     * Sequence ids, read by containsSequence and sequenceAt. Two of them, 208 and 186, are also
     * keys of spotsById.
     */
    private static ArrayList sequenceIds;
    /**
     * Fixed 49-slot table read by spotAt. A new instance overwrites it for every caller.
     */
    private static PointRotationY[] spots;

    /**
     * Spots 0 to 48 differ only in x and z, each a whole multiple of scale from -5 to 5. Spot 24
     * is the exception. For example, with scale 2, spot 0 lies at x -8, y 0.19, z 8.
     */
    public BoardLayout(float scale){
        spots = new PointRotationY[49];
        spots[0] = new PointRotationY(-4 * scale, 0.19f, 4 * scale, 0);
        spots[1] = new PointRotationY(-5 * scale, 0.19f, 3 * scale, 0);
        spots[2] = new PointRotationY(-5 * scale, 0.19f, 1 * scale, 0);
        spots[3] = new PointRotationY(4 * scale, 0.19f, 0 * scale, 0);
        spots[4] = new PointRotationY(-5 * scale, 0.19f, -2 * scale, 0);
        spots[5] = new PointRotationY(-3 * scale, 0.19f, -2 * scale, 0);
        spots[6] = new PointRotationY(-4 * scale, 0.19f, -4 * scale, 0);
        spots[7] = new PointRotationY(-3 * scale, 0.19f, 5 * scale, 0);
        spots[8] = new PointRotationY(-4 * scale, 0.19f, 3 * scale, 0);
        spots[9] = new PointRotationY(-3 * scale, 0.19f, 1 * scale, 0);
        spots[10] = new PointRotationY(3 * scale, 0.19f, 0 * scale, 0);
        spots[11] = new PointRotationY(-4 * scale, 0.19f, -1 * scale, 0);
        spots[12] = new PointRotationY(-2 * scale, 0.19f, -3 * scale, 0);
        spots[13] = new PointRotationY(-3 * scale, 0.19f, -4 * scale, 0);
        spots[14] = new PointRotationY(-1 * scale, 0.19f, 5 * scale, 0);
        spots[15] = new PointRotationY(-1 * scale, 0.19f, 3 * scale, 0);
        spots[16] = new PointRotationY(-1 * scale, 0.19f, 2 * scale, 0);
        spots[17] = new PointRotationY(2 * scale, 0.19f, 0 * scale, 0);
        spots[18] = new PointRotationY(-2 * scale, 0.19f, -1 * scale, 0);
        spots[19] = new PointRotationY(-2 * scale, 0.19f, -2 * scale, 0);
        spots[20] = new PointRotationY(-1 * scale, 0.19f, -4 * scale, 0);
        spots[21] = new PointRotationY(0 * scale, 0.19f, 4 * scale, 0);
        spots[22] = new PointRotationY(0 * scale, 0.19f, 3 * scale, 0);
        spots[23] = new PointRotationY(0 * scale, 0.19f, 2 * scale, 0);
        // The only spot left unscaled: it sits at the origin, slightly lower than the others'
        // 0.19.
        spots[24] = new PointRotationY(0, 0.015000001f, 0, 0);
        spots[25] = new PointRotationY(-1 * scale, 0.19f, -2 * scale, 0);
        spots[26] = new PointRotationY(1 * scale, 0.19f, -4 * scale, 0);
        spots[27] = new PointRotationY(1 * scale, 0.19f, -5 * scale, 0);
        spots[28] = new PointRotationY(2 * scale, 0.19f, 5 * scale, 0);
        spots[29] = new PointRotationY(1 * scale, 0.19f, 3 * scale, 0);
        spots[30] = new PointRotationY(1 * scale, 0.19f, 2 * scale, 0);
        spots[31] = new PointRotationY(2 * scale, 0.19f, 1 * scale, 0);
        spots[32] = new PointRotationY(2 * scale, 0.19f, -1 * scale, 0);
        spots[33] = new PointRotationY(1 * scale, 0.19f, -3 * scale, 0);
        spots[34] = new PointRotationY(2 * scale, 0.19f, -4 * scale, 0);
        spots[35] = new PointRotationY(3 * scale, 0.19f, 4 * scale, 0);
        spots[36] = new PointRotationY(2 * scale, 0.19f, 3 * scale, 0);
        spots[37] = new PointRotationY(4 * scale, 0.19f, 2 * scale, 0);
        spots[38] = new PointRotationY(3 * scale, 0.19f, 1 * scale, 0);
        spots[39] = new PointRotationY(3 * scale, 0.19f, -2 * scale, 0);
        spots[40] = new PointRotationY(3 * scale, 0.19f, -3 * scale, 0);
        spots[41] = new PointRotationY(3 * scale, 0.19f, -5 * scale, 0);
        spots[42] = new PointRotationY(4 * scale, 0.19f, 4 * scale, 0);
        spots[43] = new PointRotationY(4 * scale, 0.19f, 3 * scale, 0);
        spots[44] = new PointRotationY(5 * scale, 0.19f, 2 * scale, 0);
        spots[45] = new PointRotationY(4 * scale, 0.19f, -1 * scale, 0);
        spots[46] = new PointRotationY(4 * scale, 0.19f, -2 * scale, 0);
        spots[47] = new PointRotationY(5 * scale, 0.19f, -3 * scale, 0);
        spots[48] = new PointRotationY(4 * scale, 0.19f, -4 * scale, 0);

        // Spot 24 is also the only one given a scale other than the default.
        spots[24].setScale(1.3f);
    }

    /**
     * x3 scales x and y3 scales z, and y is always 0. The first fifteen entries step along a
     * diagonal: entry n sits at n*x3 and (16-n)*y3.
     */
    public static void initialize(float x3, float y3) {

        keyOrder = new ArrayList();
        spotsById = new SparseArray();

        // Example: the fourth entry, id 200, lands at (4*x3, 0, 12*y3).
        spotsById.put(197, new PointRotationY(1 * x3, 0.0F, 15 * y3, 0));
        keyOrder.add(Integer.valueOf(197));
        spotsById.put(198, new PointRotationY(2 * x3, 0.0F, 14 * y3, 0));
        keyOrder.add(Integer.valueOf(198));
        spotsById.put(199, new PointRotationY(3 * x3, 0.0F, 13 * y3, 0));
        keyOrder.add(Integer.valueOf(199));
        spotsById.put(200, new PointRotationY(4 * x3, 0.0F, 12 * y3, 0));
        keyOrder.add(Integer.valueOf(200));
        spotsById.put(172, new PointRotationY(5 * x3, 0.0F, 11 * y3, 0));
        keyOrder.add(Integer.valueOf(172));
        spotsById.put(173, new PointRotationY(6 * x3, 0.0F, 10 * y3, 0));
        keyOrder.add(Integer.valueOf(173));
        spotsById.put(174, new PointRotationY(7 * x3, 0.0F, 9 * y3, 0));
        keyOrder.add(Integer.valueOf(174));
        spotsById.put(175, new PointRotationY(8 * x3, 0.0F, 8 * y3, 0));
        keyOrder.add(Integer.valueOf(175));
        spotsById.put(187, new PointRotationY(9 * x3, 0.0F, 7 * y3, 0));
        keyOrder.add(Integer.valueOf(187));
        spotsById.put(188, new PointRotationY(10 * x3, 0.0F, 6 * y3, 0));
        keyOrder.add(Integer.valueOf(188));
        spotsById.put(189, new PointRotationY(11 * x3, 0.0F, 5 * y3, 0));
        keyOrder.add(Integer.valueOf(189));
        spotsById.put(190, new PointRotationY(12 * x3, 0.0F, 4 * y3, 0));
        keyOrder.add(Integer.valueOf(190));
        spotsById.put(207, new PointRotationY(13 * x3, 0.0F, 3 * y3, 0));
        keyOrder.add(Integer.valueOf(207));
        spotsById.put(208, new PointRotationY(14 * x3, 0.0F, 2 * y3, 0));
        keyOrder.add(Integer.valueOf(208));
        spotsById.put(209, new PointRotationY(15 * x3, 0.0F, 1 * y3, 0));
        keyOrder.add(Integer.valueOf(209));
        // These two ids sit off that diagonal, at fractional multiples of the scale factors.
        spotsById.put(186, new PointRotationY(5.25f * x3, 0.0F, 4.5f * y3, 0));
        keyOrder.add(Integer.valueOf(186));
        spotsById.put(191, new PointRotationY(7.6f * x3, 0.0F, 2.25f * y3, 0));
        keyOrder.add(Integer.valueOf(191));

        // Built anew on each call, so repeated initialize calls never accumulate duplicates.
        sequenceIds = new ArrayList();

        sequenceIds.add(Integer.valueOf(217));
        sequenceIds.add(Integer.valueOf(213));
        sequenceIds.add(Integer.valueOf(208));
        sequenceIds.add(Integer.valueOf(202));
        sequenceIds.add(Integer.valueOf(166));
        sequenceIds.add(Integer.valueOf(155));
        sequenceIds.add(Integer.valueOf(143));
        sequenceIds.add(Integer.valueOf(130));
        sequenceIds.add(Integer.valueOf(177));
        sequenceIds.add(Integer.valueOf(167));
        sequenceIds.add(Integer.valueOf(156));
        sequenceIds.add(Integer.valueOf(144));
        sequenceIds.add(Integer.valueOf(132));
        sequenceIds.add(Integer.valueOf(118));
        sequenceIds.add(Integer.valueOf(104));
        // The int autoboxes to an Integer here, so this entry behaves the same as the explicit
        // Integer.valueOf calls.
        sequenceIds.add(186);
        sequenceIds.add(Integer.valueOf(131));

    }

    public static boolean containsSequence(int sequenceId) {

        // The int is boxed and compared with equals, so this matches by value. The search is
        // linear over the 17 entries.
        return sequenceIds.contains(sequenceId);

    }

    public static boolean hasKey(int keyId) {

        // indexOfKey returns a negative value for an absent key, so any id that initialize did not
        // put gives false.
        return spotsById.indexOfKey(keyId) >= 0;

    }

    public static int sequenceAt(int position) {

        // Throws IndexOutOfBoundsException for a position outside 0 to 16.
        return ((Integer) sequenceIds.get(position)).intValue();

    }

    public static int keyAt(int index) {

        return ((Integer) keyOrder.get(index)).intValue();

    }

    /**
     * Resolves the id through keyOrder rather than SparseArray order. For example, index 4 gives
     * id 172, the position at (5*x3, 0, 11*y3), while the sorted map would list 172 first.
     */
    public static PointRotationY spotAtKeyIndex(int index) {

        int key = ((Integer) keyOrder.get(index)).intValue();
        return (PointRotationY) spotsById.get(key);

    }

    public static PointRotationY spotById(int id) {

        // Returns null for an id that is not a key, so callers should test hasKey first.
        return (PointRotationY) spotsById.get(id);

    }

    public static PointRotationY spotAt(int state) {

        // state must be 0 to 48, or the array access throws ArrayIndexOutOfBoundsException.
        return spots[state];

    }

}
