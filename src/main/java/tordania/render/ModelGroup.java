/*
 * Merges many models into one shared mesh so they draw in a single call. The addEntry methods only
 * record each model and grow the combined counts and the index total in state. build then
 * allocates buffers and copies each model's vertices, moved by its transform, along with normals,
 * texture coordinates, colors and indices shifted to the model's vertex offset. removeEntry later
 * rewrites the index buffer to drop one model, and render draws the merged mesh with the group's
 * transform and optional effect.
 */
package tordania.render;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.texture2.Material;
import tordania.scene.Camera;
import tordania.light.Light;
import tordania.effects.Effect;
import tordania.scene4.Mesh;
import tordania.scene4.Scene;
import tordania.transform.Transform;

import java.util.ArrayList;
import java.util.Iterator;

public final class ModelGroup extends BaseRenderable {
    public Material batch;
    private boolean dirty = false;
    public ArrayList entries = new ArrayList();

    public ModelGroup(int textureHandle) {
        state.setTexture(textureHandle);
        // addEntryWithId later clears hasNormals, hasTexCoords or hasColors on this mesh whenever
        // an added model lacks that data, so an attribute survives only if every entry has it.
        mesh.allocate(true, true, true);
    }

    public ModelGroup(Material batch2) {
        batch = batch2;
        state.loadTexture(batch);
        mesh.allocate(true, true, true);
    }

    public final void removeEntry(int groupId) {
        int i;
        int entryIndex = -1;
        // Only the first entry with a matching id is removed; entries added through addEntry or
        // addEntryWithTransform all share id -1.
        for (i = 0; i < entries.size(); i++) {
            if (((GroupEntry) entries.get(i)).groupId == groupId) {
                entryIndex = i;
                break;
            }
        }
        if (entryIndex != -1) {
            // Removes this entry's index count from the combined total.
            state.setIndexCount(state.getIndexCount() - ((GroupEntry) entries.get(entryIndex)).model.getMaterial().getIndexCount());
            // The start of the removed entry's indices is the sum of the indexCount values that
            // build stored for earlier entries; earlier entries of 36 and 60 indices give position
            // 96.
            int startingIndex = 0;
            for (i = 0; i < entryIndex; i++) {
                startingIndex += ((GroupEntry) entries.get(i)).indexCount;
            }
            // Rewrite the indices of all entries that followed the removed one
            mesh.indices.setPosition(startingIndex);
            entries.remove(entryIndex);
            // Each later entry's stored indices are written again from that position, which shifts
            // them down over the removed range; vertex data is not touched.
            for (int i2 = entryIndex; i2 < entries.size(); i2++) {
                mesh.indices.put(((GroupEntry) entries.get(i2)).indices);
            }
        }
    }

    @Override
    public final void render(AndroidGL20 gl, Camera camera, Light light) {
        if (listener != null) {
            // When dirty, the mesh is drawn before the effect is applied, so the effect's change
            // shows on the next frame; nothing in this class clears dirty again.
            if (dirty) {
                mesh.drawModel(gl, state, transform, camera, light);
                listener.apply(transform);
                return;
            }
            listener.apply(transform);
        }
        mesh.drawModel(gl, state, transform, camera, light);
    }

    /**
     * Draws the merged mesh at a node the caller gives instead of the group's transform, applying
     * the effect to that node first when both are given.
     */
    public final void renderWith(AndroidGL20 gl, Camera camera, Light light, Transform node, Effect effect) {
        if (effect != null && node != null) {
            effect.apply(node);
        }
        mesh.drawModel(gl, state, node, camera, light);
    }

    public final void addGroup(BaseRenderable model, int groupId) {
        addEntryWithId(model, model.transform, groupId);
    }

    public final void addEntry(Scene model) {
        addEntryWithId(model, model.getRootNode(), -1);
    }

    public final void addEntryWithTransform(Scene model, Transform transform) {
        addEntryWithId(model, transform, -1);
    }

    public final void addEntryWithId(Scene model, Transform transform, int groupId) {
        GroupEntry entry = new GroupEntry();
        entry.model = model;
        entry.transform = transform;
        entry.groupId = groupId;
        if (!model.getState().hasNormals) {
            mesh.hasNormals = false;
        }
        if (!model.getState().hasTexCoords) {
            mesh.hasTexCoords = false;
        }
        if (!model.getState().hasColors) {
            mesh.hasColors = false;
        }
        // Only sizes and totals grow here; no data is copied until build, which must run after the
        // last entry is added.
        state.setIndexCount(state.getIndexCount() + model.getMaterial().getIndexCount());
        mesh.indices.length += model.getState().indices.length;
        mesh.vertices.count += model.getState().vertices.count;
        if (model.getState().hasNormals) {
            mesh.normals.count += model.getState().normals.count;
        }
        if (model.getState().hasTexCoords) {
            mesh.texCoords.count += model.getState().texCoords.count;
        }
        if (model.getState().hasColors) {
            mesh.colors.dataLength += model.getState().colors.dataLength;
        }
        entries.add(entry);
    }

    @Override
    public final void reset() {
        mesh.upload(state);
    }

    public final void build() {
        if (entries.size() != 0) {
            Mesh self = mesh;
            self.allocateBuffers(state);
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                GroupEntry entry = (GroupEntry) iterator.next();
                // Vertices are three floats each, so the buffer position divided by 3 is the index
                // of this entry's first vertex.
                entry.baseIndex = self.vertices.buffer.position() / 3;
                if (entry.transform != null) {
                    float[] tv = entry.transform.getRawValues();
                    float[] sv = entry.model.getState().vertices.data;
                    float[] newVerts = new float[sv.length];
                    // A zero in raw value 3 is taken to mean no rotation; vertex (1, 2, 3) with
                    // translation (10, 0, 5) becomes (11, 2, 8).
                    if (entry.transform.getRawValues()[3] == 0.0f) {
                        // No rotation: translate only
                        for (int i = 0; i < sv.length; i += 3) {
                            newVerts[i] = sv[i] + tv[0];
                            newVerts[i + 1] = sv[i + 1] + tv[1];
                            newVerts[i + 2] = sv[i + 2] + tv[2];
                        }
                    } else {
                        // Rotate around Y, then translate
                        entry.transform.computeRotation();
                        float[] rm = entry.transform.getRotationMatrix();
                        for (int i = 0; i < sv.length; i += 3) {
                            // Only matrix elements 0, 2, 6 and 8 are used, so only a turn about Y
                            // is applied and Y is just translated.
                            newVerts[i] = sv[i] * rm[0] + tv[0] + sv[i + 2] * rm[2];
                            newVerts[i + 1] = sv[i + 1] + tv[1];
                            newVerts[i + 2] = sv[i] * rm[6] + sv[i + 2] * rm[8] + tv[2];
                        }
                    }
                    self.vertices.appendArray(newVerts);
                } else {
                    self.vertices.appendArray(entry.model.getState().vertices.data);
                }
                if (self.hasNormals) {
                    self.normals.put(entry.model.getState().normals.data);
                }
                if (self.hasTexCoords) {
                    self.texCoords.appendArray(entry.model.getState().texCoords.data);
                }
                if (self.hasColors) {
                    self.colors.buffer.put(entry.model.getState().colors.buffer);
                }
                entry.indexCount = entry.model.getState().indices.data.length;
                entry.indices = new char[entry.indexCount];
                char[] modelIndices = entry.model.getState().indices.data;
                for (int i = 0; i < modelIndices.length; i++) {
                    int realIndex = entry.baseIndex + modelIndices[i];
                    // Indices are 16-bit chars. baseIndex 65000 plus model index 600 gives 65600,
                    // which is logged, wraps to 64 on the cast, and then fails the check below
                    // because 64 is less than 600.
                    if (realIndex > 65535) {
                        Log.v("ModelGroup", "Char index buffer overflow");
                    }
                    entry.indices[i] = (char) realIndex;
                    if (entry.indices[i] < modelIndices[i]) {
                        throw new RuntimeException("OLOLO PEREPOLNENIE OPASNOSTE ACHTUNG ACHTUNG TRATATA");
                    }
                }
                self.indices.put(entry.indices);
            }
            // Resets both buffers so they are read from the start.
            mesh.vertices.rewind();
            mesh.indices.setPosition(0);
        }
    }

    public final void markDirty() {
        dirty = true;
    }
}
