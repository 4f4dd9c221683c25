/*
 * Draws a square border around one map sector as four edge strips plus four corner pieces, each
 * set built once into a ModelGroup and placed on the same transform node. The sector size comes
 * from static values that loadConfig can set before any frame is built. Textures are picked by
 * sector index and can be swapped later with setSector. render draws both groups with alpha
 * blending only while the camera lies inside a hit box around the node. matches, getTag and
 * getName let callers pick out a frame by its grid coordinates.
 */
package tordania.effects2;

import android.opengl.GLES20;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;

import tordania.core.GameContext;
import tordania.geometry.Axis;
import tordania.render.ModelGroup;
import tordania.effects.Effect;
import tordania.graphics.mesh.Grid;
import tordania.graphics.mesh.Plane;
import tordania.scene4.Mesh;
import tordania.scene4.RenderState;
import tordania.scene4.Scene;
import tordania.light.Light;
import tordania.scene.Camera;
import tordania.shape.Box;
import tordania.shape.HitTest;
import tordania.texture.EtcTexture;
import tordania.transform.PointRotationY;
import tordania.transform.Transform;

import app.message.ObjectList;

/**
 * 扇区边框
 */
public final class BorderedFrame implements Scene {

    /**
     * 顶部边框
     */
    private ModelGroup topBorder;
    /**
     * 角落边框
     */
    private ModelGroup cornerBorder;
    /**
     * 阿尔法
     */
    private float alpha = 1.0f;
    /**
     * Node shared by both model groups; set through addNode and returned by getRootNode.
     */
    private Transform currentElement;
    /**
     * 贴图
     */
    private int[][] borderTextures;
    /**
     * 名字
     */
    private String name = null;
    /**
     * 偏移x坐标
     */
    private int offsetX = -20;
    /**
     * 偏移y坐标
     */
    private int offsetY = -20;
    /**
     * 标签
     */
    private int tag = -1;
    /**
     * 扇区
     */
    private int sector;
    /**
     * 判定盒子
     */
    private Box sprite;
    /**
     * 是否已载入配置
     */
    private static boolean loaded = false;
    /**
     * 扇区宽度
     */
    private static int sectorWidth = 20;
    /**
     * 扇区高度
     */
    private static int sectorHeight = 20;
    
    /**
     * The sector index must be 0, 1 or 2, since only three texture slots are allocated. Groups are
     * built before addNode runs, because addNode attaches the node to both of them.
     */
    public BorderedFrame(int startingSector, int startingX, int startingY, String startingName, Transform startingNode) {
        this.tag = 0;
        if (borderTextures == null) {
            borderTextures = new int[3][];
        }
        // Registers the edge and corner ETC textures for this sector the first time it is used, as
        // slots 0 and 1.
        if (borderTextures[startingSector] == null) {
            borderTextures[startingSector] = new int[]{
                GameContext.getTextureManager().registerMaterial(new EtcTexture("border" + startingSector, true, 7)),
                GameContext.getTextureManager().registerMaterial(new EtcTexture("bordercorner" + startingSector, true, 7)),};
        }
        this.name = startingName;
        // With alpha at 1 the border is 0.25 wide; it sets both strip thickness and corner size.
        float width = alpha / 4;
        sector = startingSector;
        // Strip length is the sector width minus both corners, slightly shortened: with width 20
        // this gives (20 - 0.5) * 0.99835 ≈ 19.47.
        Grid border = new Grid(alpha * (sectorWidth - 2 * width) * 0.99835f, width, sectorWidth * 2, 1, sectorWidth * 2, 1);
        topBorder = new ModelGroup(borderTextures[startingSector][0]);
        // Each strip sits 0.6 border widths inside its edge (10 - 0.15 = 9.85 for size 20) and is
        // turned about Y so all four face the same way relative to the centre.
        topBorder.addEntryWithTransform(border, new PointRotationY(0, 0, sectorHeight / 2.0f - width * 0.6f, 180));
        topBorder.addEntryWithTransform(border, new PointRotationY(0, 0, -sectorHeight / 2.0f + width * 0.6f, 0));
        topBorder.addEntryWithTransform(border, new PointRotationY(sectorWidth / 2.0f - width * 0.6f, 0, 0, 270));
        topBorder.addEntryWithTransform(border, new PointRotationY(-sectorWidth / 2.0f + width * 0.6f, 0, 0, 90));
        topBorder.build();
        Plane corner = new Plane(width, width, 1, 1, false, true);
        cornerBorder = new ModelGroup(borderTextures[startingSector][1]);
        // The corners fill the four points where the strips meet, each turned a further 90 degrees
        // so the texture follows the border around.
        cornerBorder.addEntryWithTransform(corner, new PointRotationY(-sectorWidth / 2.0f + width * 0.6f, 0, sectorHeight / 2.0f - width * 0.6f, 0));
        cornerBorder.addEntryWithTransform(corner, new PointRotationY(sectorWidth / 2.0f - width * 0.6f, 0, sectorHeight / 2.0f - width * 0.6f, 90));
        cornerBorder.addEntryWithTransform(corner, new PointRotationY(-sectorWidth / 2.0f + width * 0.6f, 0, -sectorHeight / 2.0f + width * 0.6f, 270));
        cornerBorder.addEntryWithTransform(corner, new PointRotationY(sectorWidth / 2.0f - width * 0.6f, 0, -sectorHeight / 2.0f + width * 0.6f, 180));
        cornerBorder.build();
        // Depth testing is off so the border draws over terrain regardless of depth.
        topBorder.getState().depthTest = false;
        cornerBorder.getState().depthTest = false;
        cornerBorder.getMaterial().setShaderName("etcalpha");
        topBorder.getMaterial().setShaderName("etcalpha");
        // The hit box is centred on the node's X and Z and is 1.5 times the sector size, 30 by 30
        // for the default 20.
        sprite = new Box(startingNode.getPosition(Axis.X), startingNode.getPosition(Axis.Z), sectorWidth * 1.5f, sectorHeight * 1.5f);


        offsetX = startingX;
        offsetY = startingY;
        addNode(startingNode);
    }

    /**
     * Reads width and height from entries 0 and 1. A null config keeps the defaults of 20 and
     * leaves loaded false. Only frames built afterwards use the new size.
     */
    public static void loadConfig(ObjectList config){
          if(config != null){
              sectorWidth = config.getIntegerAt(0);
              sectorHeight = config.getIntegerAt(1);
              Log.v("", "got sector size " + sectorWidth+", "+sectorHeight);
              loaded = true;
          }
    }

    public static boolean isLoaded(){
      return loaded;
    }

    public static int getSectorWidth(){
      return sectorWidth;
    }

    public static int getSectorHeight(){
      return sectorHeight;
    }

    @Override
    public final void setHitTest(HitTest ignore) {
    }

    @Override
    public final HitTest getView() {
        return null;
    }

    /**
     * 设置扇区
     * @param newSector 扇区
     * @param newTag 标签
     */
    public final void setSector(int newSector, int newTag) {
        // Only the textures change; the geometry keeps the size it was built with.
        sector = newSector;
        this.tag = newTag;
        if (borderTextures[newSector] == null) {
            borderTextures[newSector] = new int[]{
                GameContext.getTextureManager().registerMaterial(new EtcTexture("border" + newSector, true, 7)),
                GameContext.getTextureManager().registerMaterial(new EtcTexture("bordercorner" + newSector, true, 7)),};
        }
        topBorder.getMaterial().setTexture(borderTextures[newSector][0]);
        cornerBorder.getMaterial().setTexture(borderTextures[newSector][1]);
    }

    /**
     * 渲染
     * @param gl ...
     * @param camera ...
     * @param light ...
     */
    @Override
    public final void render(AndroidGL20 gl, Camera camera, Light light) {

        // Skips both draw calls unless the camera is inside the hit box, so distant borders cost
        // nothing.
        if (sprite.containsTarget(camera)) {

            // Straight alpha blending is used for the border only; afterwards the mode goes back
            // to ONE, ONE_MINUS_SRC_ALPHA for the following draws.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            {
                topBorder.render(gl, camera, light);
                cornerBorder.render(gl, camera, light);
            }
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    public final void addEffect(Effect e) {
    }

    @Override
    public final void addNode(Transform node) {
        // Replaces the root node returned by getRootNode and attaches the node to both groups, so
        // they move together.
        currentElement = node;
        cornerBorder.addNode(node);
        topBorder.addNode(node);
    }

    @Override
    public final Transform getRootNode() {
        return currentElement;
    }

    /**
     * 判断坐标是否匹配
     * @param x ...
     * @param y ...
     * @return 是返回true，否则false
     */
    public final boolean matches(int x, int y) {
        // Compares the grid coordinates given at construction, not the scene position.
        return this.offsetX == x && this.offsetY == y;
    }

    @Override
    public final void reset() {
        topBorder.reset();
        cornerBorder.reset();
    }

    public final int getTag() {
        return tag;
    }

    @Override
    public final Mesh getState() {
        return null;
    }

    @Override
    public final RenderState getMaterial() {
        return null;
    }

    public final String getName() {
        return this.name;
    }

    public final int getSector() {
        return this.sector;
    }
}
