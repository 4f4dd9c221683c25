/*
 * A record for one model in a ModelGroup: its source scene, placement, id and rebased index copy.
 */
package tordania.render;

import tordania.scene4.Scene;
import tordania.transform.Transform;

final class GroupEntry {
    public Scene model;
    public Transform transform;
    public int indexCount;
    public char[] indices;
    public int baseIndex;
    public int groupId;

    public GroupEntry() {
    }
}
