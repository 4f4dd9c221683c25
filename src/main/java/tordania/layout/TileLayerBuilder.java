/*
 * Turns arrays of variant values into renderable scene pieces, choosing models by each value's
 * flags byte. createTileLayer and createFallbackLayer walk a per-tile array, place renderables at
 * BoardLayout spots and queue ProgressScene loaders on the scene for tiles that carry a record.
 * createObjectLayer walks a fixed 9 by 9 cell block around an origin and sorts objects into
 * ModelGroups, which are built and attached to a BlendLayer only when they received entries. The
 * BlendLayer is registered with the screen only if it has content, and addPolarityLayers adds
 * colored overlays over the same cells. The static effectsEnabled flag and the shared WrapGrid are
 * used by every call.
 */
package tordania.layout;

import app.protocol.variant.VariantValue;
import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.render.BaseRenderable;
import tordania.render.BlendLayer;
import tordania.render.ModelGroup;
import tordania.render.RenderableArray;
import tordania.render.SceneLayer;
import tordania.effects.SmokeBurst;
import tordania.effects.StageBuilder;
import tordania.effects2.ProgressScene;
import tordania.graphics.effects.Sector;
import tordania.effects2.WrapGrid;
import tordania.scene4.SceneLoader;
import tordania.scene2.CastleScene;
import tordania.scene2.Scene;
import tordania.scene2.WorldMapScreen;
import tordania.shape.Box;
import tordania.shape.Sphere;
import tordania.transform.PointRotationY;

public final class TileLayerBuilder {

    /**
     * Private and only ever set to false, so once disableEffects runs, no later createTileLayer
     * call emits smoke bursts.
     */
    private static boolean effectsEnabled = true;

    /**
     * One WrapGrid is shared by all createObjectLayer calls; it is queried on channels 0 and 1 for
     * cells without a recognized object type.
     */
    private static final WrapGrid objectLookup = new WrapGrid();

    /**
     * The layer has one slot per input value, index-aligned with values, so tileIndex serves as
     * both the slot and the BoardLayout spot number; null entries leave their slot empty.
     */
    public static RenderableArray createTileLayer(VariantValue[] values, Scene scene) {
        // Starts at 3.0 and is replaced by the material scale of each renderable placed, so it
        // carries over between tiles; a progress marker on a type 49 or 10 tile, which places
        // nothing, uses the previous tile's scale or 3.0.
        float scaleFactor = 3.0f;
        int tileCapacity = values.length;
        RenderableArray layer = new RenderableArray(tileCapacity);

        for (int tileIndex = 0; tileIndex < values.length; tileIndex++) {
            if (values[tileIndex] == null) {
                continue;
            }

            byte baseType = values[tileIndex].flags;
            // Visible types are 1..40 plus a fixed list; since byte is signed, negative flags
            // never count as visible.
            boolean isVisibleTile = (baseType > 0 && baseType <= 40)
                    || baseType == 44 || baseType == 46 || baseType == 49 || baseType == 52
                    || baseType == 54 || baseType == 55 || baseType == 59 || baseType == 74
                    || baseType == 75 || baseType == 96 || baseType == 101 || baseType == 102;

            if (isVisibleTile) {
                // Types 49 and 10 are visible but get no renderable here; in this branch only 101
                // and 102 are placed, each with a radius 1 sphere.
                if (values[tileIndex].flags == 49 || values[tileIndex].flags == 10 || baseType == 101 || baseType == 102) {
                    if (baseType == 101 || baseType == 102) {
                        BaseRenderable renderable = scene.sceneLoader.getObject(baseType);
                        PointRotationY transform = BoardLayout.spotAt(tileIndex);
                        float[] posData = BoardLayout.spotAt(tileIndex).getRawValues();
                        layer.setChild(tileIndex, renderable, transform, new Sphere(posData, 1));

                        scaleFactor = renderable.getMaterial().getScale();
                    }
                } else {
                    // Type 22 gets a sphere of radius 2, all other types radius 1.
                    float radius = baseType == 22 ? 2.0f : 1.0f;
                    BaseRenderable renderable = scene.sceneLoader.getObject(values[tileIndex].flags);
                    PointRotationY transform = BoardLayout.spotAt(tileIndex);
                    float[] posData = BoardLayout.spotAt(tileIndex).getRawValues();

                    layer.setChild(tileIndex, renderable, transform, new Sphere(posData, radius));

                    scaleFactor = renderable.getMaterial().getScale();

                    // Type 11 also emits a SmokeBurst offset from the spot by +0.65 on X, the
                    // renderable's scale plus 0.15 on Y, and -0.15 on Z; with a scale of 2.0 at
                    // spot Y 1.0 the burst sits at Y 3.15.
                    if (values[tileIndex].flags == 11 && effectsEnabled) {
                        SmokeBurst tempSlot = new SmokeBurst();
                        PointRotationY spot = BoardLayout.spotAt(tileIndex);
                        tempSlot.emit(scene,
                                spot.getPosition(Axis.X) + 0.65f,
                                spot.getPosition(Axis.Y) + scaleFactor + 0.15f,
                                spot.getPosition(Axis.Z) - 0.15f);

                        // Only the last type 11 tile is kept as selectedIndex and listener; a
                        // later one overwrites an earlier one.
                        layer.selectedIndex = tileIndex;
                        layer.listener = tempSlot;
                    }
                }

                // A marker is queued only when the record's start is strictly below its end; its
                // height is spot Y plus scaleFactor times the spot's Y scale, so Y 1.0, scale 2.0
                // and Y scale 0.5 give 2.0.
                if (values[tileIndex].header.record != null && values[tileIndex].header.record.start < values[tileIndex].header.record.end) {
                    ProgressScene progress = new ProgressScene(scene.shapeType, scene.scale, tileIndex, values[tileIndex], scene,
                            BoardLayout.spotAt(tileIndex).getPosition(Axis.Y) + scaleFactor * BoardLayout.spotAt(tileIndex).getScale(Axis.Y));

                    scene.loaders.add(progress);
                }
            }

            // Type 0 is outside the visible set, so its marker is added here with the constructor
            // that takes no height.
            if (values[tileIndex].flags == 0 && values[tileIndex].header.record != null && values[tileIndex].header.record.start < values[tileIndex].header.record.end) {
                ProgressScene progress = new ProgressScene(scene.shapeType, scene.scale, tileIndex, values[tileIndex], scene);
                scene.loaders.add(progress);
            }
        }

        return layer;
    }

    /**
     * Build a BlendLayer from the given variant data.
     */
    public static BlendLayer createObjectLayer(float tileSize, VariantValue[] values, PointRotationY origin,
                                                  SceneLoader loader, WorldMapScreen screen, Sector dims,
                                                  int colCount, int rowCount) {
        // values must hold at least 81 entries, read row by row from cellY -4 to 4 and cellX -4 to
        // 4. Positions are local to origin, cellX times tileSize and cellY times tileSize, so
        // index 0 is cell (-4,-4) and index 40 is cell (0,0), the origin itself.
        PointRotationY location;
        int wrappedX, wrappedZ;
        BaseRenderable objectObj;
        ModelGroup topsGroup = null;
        int tileIndex = 0;
        ModelGroup bottomsGroup = null;
        ModelGroup utilitiesGroup = null;
        ModelGroup effectsGroup = null;
        ModelGroup layersGroup = null;
        ModelGroup auxGroup = null;

        BlendLayer layer = new BlendLayer(colCount, rowCount, dims);

        for (int cellY = -4; cellY < 5; cellY++) {
            for (int cellX = -4; cellX < 5; cellX++) {
                if (values[tileIndex] != null) {
                    byte objType = values[tileIndex].flags;
                    // Types 56..59, 91..95, 97..100, 109..110 and 112..120 go into topsGroup or
                    // layersGroup and may also get a shield and a label.
                    if ((56 <= objType && objType <= 59) || (91 <= objType && objType <= 95) ||
                            (97 <= objType && objType <= 100) || (109 <= objType && objType <= 110) ||
                            (112 <= objType && objType <= 116) || (117 <= objType && objType <= 120)) {

                        location = new PointRotationY(cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);
                        int selected = 0;
                        // Flag 0 adds a shield entry; the aux group takes its texture from the
                        // shieldFront material on first use.
                        if (DiplomacyFlags.hasFlag((byte) 0, values[tileIndex])) {
                            if (auxGroup == null) {
                                auxGroup = new ModelGroup(
                                        loader.getNamedObject("shieldFront").getMaterial().getTexture()
                                );
                            }
                            auxGroup.addEntryWithTransform(loader.getNamedObject("shieldFront"), location);

                        }
                        // Flag 1 swaps in the model named "g" followed by the normalized castle
                        // type and flag 2 swaps in "gg59"; both send the object to layersGroup
                        // instead of topsGroup, and flag 1 wins when both are set.
                        if (DiplomacyFlags.hasFlag((byte) 1, values[tileIndex])) {
                            objectObj = (BaseRenderable) loader.getNamedObject(
                                    "g" + (int) SceneLoader.normalizeCastleType(objType));
                            selected = 1;

                        } else if (DiplomacyFlags.hasFlag((byte) 2, values[tileIndex])) {
                            objectObj = (BaseRenderable) loader.getNamedObject("gg59");
                            selected = 2;
                        } else {
                            objectObj = loader.getObject(values[tileIndex].flags);
                        }

                        objectObj.addNode(location);
                        // The frame is set to the cell index, matching the index passed to
                        // addGroup.
                        objectObj.getMaterial().setFrame(tileIndex);
                        if (selected == 0) {
                            if (topsGroup == null) {
                                topsGroup = new ModelGroup(SceneLoader.getBufferHandle(3));
                            }
                            topsGroup.addGroup(objectObj, tileIndex);
                        } else {
                            if (layersGroup == null) {
                                layersGroup = new ModelGroup(SceneLoader.getBufferHandle(7));
                            }
                            layersGroup.addGroup(objectObj, tileIndex);
                        }

                        // Labels take absolute coordinates, cell offset plus origin X and Z,
                        // unlike group entries, which are offset afterwards by their group's
                        // origin node.
                        if (values[tileIndex].payload.label != null) {
                            layer.addLabel(values[tileIndex].payload.label,
                                location.getPosition(Axis.X) + origin.getPosition(Axis.X), location.getPosition(Axis.Z) + origin.getPosition(Axis.Z)
                            );
                        }

                    } else if ((103 <= objType && objType <= 107)) {
                        // Types 103..107 are added as separate nodes, so they carry absolute
                        // coordinates; they draw without depth test.
                        location = new PointRotationY(
                            cellX * tileSize + origin.getPosition(Axis.X), 0.0f + origin.getPosition(Axis.Y), cellY * tileSize + origin.getPosition(Axis.Z), 0.0f);
                        objectObj = loader.getObject(values[tileIndex].flags);
                        objectObj.getState().depthTest = false;
                        objectObj.addNode(location);
                        objectObj.getMaterial().setFrame(tileIndex);
                        layer.addChild(objectObj);
                    } else {
                        // Types 85..90, 108 and 111 go into effectsGroup; all of these except 85
                        // also match a polarity color in addPolarityLayers.
                        if ((85 <= objType && objType <= 90) || objType == 108 || objType == 111) {
                            location = new PointRotationY(
                                cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);

                            objectObj = loader.getObject(values[tileIndex].flags);
                            objectObj.addNode(location);
                            objectObj.getMaterial().setFrame(tileIndex);
                            if (effectsGroup == null) {
                                effectsGroup = new ModelGroup(SceneLoader.getBufferHandle(6));
                            }
                            effectsGroup.addGroup(objectObj, tileIndex);
                        }else {
                            // Any other non-null type uses the WrapGrid lookup as empty cells do,
                            // but both results go to utilitiesGroup. A non-zero result n selects
                            // the object named "object" plus n, so 3 gives "object3"; zero adds
                            // nothing.
                            wrappedX = objectLookup.lookupWrapped(0,
                                    colCount, rowCount, cellX * tileSize, cellY * tileSize);
                            if (wrappedX != 0) {
                                location = new PointRotationY(cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);

                                if (utilitiesGroup == null) {
                                    utilitiesGroup = new ModelGroup(SceneLoader.getBufferHandle(5));
                                }
                                utilitiesGroup.addEntryWithTransform(loader.getNamedObject("object" + wrappedX), location);
                            }

                            wrappedZ = objectLookup.lookupWrapped(1,
                                    colCount, rowCount, cellX * tileSize, cellY * tileSize);
                            if (wrappedZ != 0) {
                                location = new PointRotationY(cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);

                                if (utilitiesGroup == null) {
                                    utilitiesGroup = new ModelGroup(SceneLoader.getBufferHandle(5));
                                }
                                utilitiesGroup.addEntryWithTransform(loader.getNamedObject("object" + wrappedZ), location);
                            }
                        }
                    }
                } else {
                    // For empty cells the channel 0 result goes to bottomsGroup and the channel 1
                    // result to utilitiesGroup.
                    wrappedX = objectLookup.lookupWrapped(0,
                            colCount, rowCount, cellX * tileSize, cellY * tileSize);
                    if (wrappedX != 0) {
                        location = new PointRotationY(cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);
                        if (bottomsGroup == null) {
                            bottomsGroup = new ModelGroup(SceneLoader.getBufferHandle(5));
                        }
                        bottomsGroup.addEntryWithTransform(loader.getNamedObject("object" + wrappedX), location);
                    }
                    wrappedZ = objectLookup.lookupWrapped(1,
                            colCount, rowCount, cellX * tileSize, cellY * tileSize);
                    if (wrappedZ != 0) {
                        location = new PointRotationY(cellX * tileSize, 0.0f, cellY * tileSize, 0.0f);
                        if (utilitiesGroup == null) {
                            utilitiesGroup = new ModelGroup(SceneLoader.getBufferHandle(5));
                        }
                        utilitiesGroup.addEntryWithTransform(loader.getNamedObject("object" + wrappedZ), location);
                    }
                }

                // Advances for every cell, null or not, so it always equals (cellY+4)*9+(cellX+4).
                tileIndex++;
            }
        }

        // Each group is built only when it received entries. After building it is drawn without
        // depth test (the layers paint in order) and moved to the origin before being attached.
        if (utilitiesGroup != null && utilitiesGroup.getMaterial().getIndexCount() > 0) {
            utilitiesGroup.build();

            utilitiesGroup.getState().depthTest = false;
            utilitiesGroup.getMaterial().setShaderName("etcalpha");
            utilitiesGroup.addNode(origin);
            layer.setShadowLayer(utilitiesGroup);
        }

        if (effectsGroup != null && effectsGroup.getMaterial().getIndexCount() > 0) {
            effectsGroup.build();

            effectsGroup.getState().depthTest = false;
            effectsGroup.addNode(origin);
            layer.addChild(effectsGroup);
        }

        if (bottomsGroup != null && bottomsGroup.getMaterial().getIndexCount() > 0) {
            bottomsGroup.build();

            bottomsGroup.getState().depthTest = false;
            bottomsGroup.getMaterial().setShaderName("etcalpha");
            bottomsGroup.addNode(origin);
            layer.setGlowLayer(bottomsGroup);
        }

        if (auxGroup != null && auxGroup.getMaterial().getIndexCount() > 0) {
            auxGroup.build();

            auxGroup.getState().depthTest = false;
            auxGroup.addNode(origin);
            layer.setTopLayer(auxGroup);
        }

        if (topsGroup != null && topsGroup.getMaterial().getIndexCount() > 0) {
            topsGroup.build();

            topsGroup.getState().depthTest = false;
            topsGroup.getMaterial().setShaderName("etcalpha");
            topsGroup.addNode(origin);
            layer.setBackdrop(topsGroup);
        } else {
            // Resetting the empty tops and layers groups to null lets the polarity step and the
            // final check see only groups that were attached.
            topsGroup = null;
        }

        if (layersGroup != null && layersGroup.getMaterial().getIndexCount() > 0) {
            layersGroup.build();

            layersGroup.getState().depthTest = false;
            layersGroup.getMaterial().setShaderName("etcalpha");
            layersGroup.addNode(origin);
            layer.setHighlightLayer(layersGroup);
        } else {
            layersGroup = null;
        }


        // Polarity overlays are added only when a tops or layers group was attached; a block
        // holding only effect types 86..90, 108 or 111 gets none even though those types have
        // polarity colors.
        if (topsGroup != null || layersGroup != null) {
            addPolarityLayers(tileSize, values, origin, layer);
        }

        // The layer is kept only if utilities or tops has indices or the layer has direct
        // children, such as the effects group or types 103..107; otherwise null is returned and
        // nothing is added to the screen.
        if ((utilitiesGroup != null && utilitiesGroup.getMaterial().getIndexCount() > 0) ||
                (topsGroup != null && topsGroup.getMaterial().getIndexCount() > 0) || layer.getChildren().size() > 0) {
            // The box extends 9 times tileSize on each axis, covering the whole cell block;
            // tileSize 2.0 gives 18 by 18.
            layer.setHitTest(new Box(origin.getPosition(Axis.X), origin.getPosition(Axis.Z), 9.0f * tileSize, 9.0f * tileSize));
            screen.getSectorList().add(layer);
        } else
            layer = null;

        return layer;
    }

    public static void disableEffects() {
        effectsEnabled = false;
    }

    /**
     * Adds the polarity back and front layers to the given BlendLayer.
     */
    private static void addPolarityLayers(float tileSize, VariantValue[] values, PointRotationY origin, BlendLayer layer) {

        // Walks the cells in the same order as createObjectLayer, so idx matches the frame indices
        // used there; types in neither color list get no overlay.
        ModelGroup polarityBase = new ModelGroup(SceneLoader.getBufferHandle(4));
        ModelGroup polarityDecal = new ModelGroup(SceneLoader.getBufferHandle(4));

        int idx = 0;
        for (int z = -4; z < 5; z++) {
            for (int x = -4; x < 5; x++) {
                if (values[idx] != null) {
                    byte type = values[idx].flags;
                    BaseRenderable base = null;
                    BaseRenderable decal = null;
                    if (109 == type || type == 112 || type == 115 || type == 118 || type == 120 ||
                            type == 86 || type == 88 || type == 90 || type == 111) {
                        base = (BaseRenderable) SceneLoader.getNamedObject("pblueback");
                        decal = (BaseRenderable) SceneLoader.getNamedObject("pbluefront");
                    } else if (type == 110 || type == 113 || type == 116 || type == 117 || type == 119 ||
                            type == 87 || type == 89 || type == 108) {
                        base = (BaseRenderable) SceneLoader.getNamedObject("predback");
                        decal = (BaseRenderable) SceneLoader.getNamedObject("predfront");
                    }

                    if (base != null) {
                        // Both back and front sit at z minus 0.035 tiles, so with tileSize 2.0 and
                        // z 0 the offset is -0.07.
                        base.addNode(new PointRotationY(((x) * tileSize), 0.0f, ((z + -0.05f + 0.015f) * tileSize), 0.0f));
                        base.getMaterial().setFrame(idx);
                        polarityBase.addGroup(base, idx);
                        decal.addNode(new PointRotationY(((x) * tileSize), 0.0f, ((z + -0.05f + 0.015f) * tileSize), 0.0f));
                        decal.getMaterial().setFrame(idx);
                        polarityDecal.addGroup(decal, idx);
                    }
                }
                idx++;
            }
        }
        // Base and decal are always filled together, so checking base alone covers both; the
        // origin node uses Y 0 whatever the origin's Y is.
        if (polarityBase.getMaterial().getIndexCount() != 0) {
            polarityBase.addNode(new PointRotationY(origin.getPosition(Axis.X), 0.0f, origin.getPosition(Axis.Z), 0.0f));
            polarityBase.build();
            polarityBase.getState().depthTest = false;
            polarityBase.getMaterial().loadTextureByName("WorldMapBuildingsPolarityBack");
            polarityDecal.addNode(new PointRotationY(origin.getPosition(Axis.X), 0.0f, origin.getPosition(Axis.Z), 0.0f));
            polarityDecal.build();
            polarityDecal.getState().depthTest = false;
            polarityDecal.getMaterial().loadTextureByName("WorldMapBuildingsPolarityFront");
            layer.setMidLayer(polarityBase);
            layer.setLeftLayer(polarityDecal);
        }
    }

    /**
     * Builds the layer through StageBuilder when it is enabled, otherwise directly.
     */
    public static SceneLayer createFallbackLayer(VariantValue[] values, Scene scene) {
        int bufferHandle;
        // When StageBuilder is enabled, all work is delegated and none of the steps below run,
        // including the castle flags and prune.
        if (StageBuilder.isEnabled()) {
            return StageBuilder.buildStages(values, scene);
        } else {
            bufferHandle = SceneLoader.getBufferHandle(1);
            SceneLayer layer = new SceneLayer(bufferHandle);
            // Four true flags are passed to a CastleScene after the loop.
            boolean[] castleRenderState = new boolean[]{true, true, true, true};

            for (int idx = 0; idx < values.length; idx++) {
                if (values[idx] == null) {
                    continue;
                }

                byte blockType = values[idx].flags;
                boolean hasRenderable = (blockType > 0 && blockType <= 40)
                        || blockType == 44 || blockType == 46 || blockType == 49 || blockType == 52
                        || blockType == 54 || blockType == 55 || blockType == 59 || blockType == 74
                        || blockType == 75 || blockType == 96 || blockType == 101 || blockType == 102;
                if (hasRenderable) {
                    // Uses the same visible set as createTileLayer; ordinary types are emitted
                    // into the shared buffer with their index, 101 and 102 are added as separate
                    // children, and 49 and 10 are skipped.
                    if (values[idx].flags != 49 && values[idx].flags != 10
                            && blockType != 101 && blockType != 102) {
                        BaseRenderable renderable = scene.sceneLoader.getObject(values[idx].flags);
                        renderable.addNode(BoardLayout.spotAt(idx));
                        renderable.getMaterial().setFrame(idx);
                        layer.emit(renderable, idx);
                    } else if (blockType == 101 || blockType == 102) {
                        BaseRenderable renderable = scene.sceneLoader.getObject(blockType);
                        renderable.addNode(BoardLayout.spotAt(idx));
                        renderable.getMaterial().setFrame(idx);
                        layer.addChild(renderable);
                    }

                    // Unlike createTileLayer, a marker is queued whenever a record exists, without
                    // checking that start is below end.
                    if (values[idx].header.record != null) {
                        ProgressScene progress = new ProgressScene(scene.shapeType, scene.scale, idx, values[idx], scene);
                        scene.loaders.add(progress);
                    }
                }

                // Type 0 is outside the visible set, so its marker is handled separately here.
                if (values[idx].flags == 0 && values[idx].header.record != null) {
                    ProgressScene progress = new ProgressScene(scene.shapeType, scene.scale, idx, values[idx], scene);
                    scene.loaders.add(progress);
                }
            }

            if (scene instanceof CastleScene) ((CastleScene) scene).setFlags(castleRenderState);	// the orbit viewer has no villagers
            // Runs after all tiles are emitted, just before the layer is returned.
            layer.prune();
            return layer;
        }
    }

    public static boolean isEffectsEnabled() {
        return effectsEnabled;
    }
}
