/*
 * Widget that draws a named image stretched to the layout width, keeping its aspect ratio, and
 * places one ContentSlot per SpriteSpec at fractions of the scaled size. A LAYOUT event records
 * the screen width. Whenever that width differs from the last scaled width, the image is loaded
 * and the layer's size and every slot's bounds are recomputed. Each event then goes to all slots.
 * read builds specs and children as parallel lists, and the layout loop relies on index i of one
 * matching index i of the other.
 */
package app.ui.layout;

import Platform.graphics.ScaledBitmap;
import app.event.EventType;
import app.io.DataReader;
import app.io.DataWriter;
import app.main.GameController;
import app.message.Node2;
import app.resource.ResourceManager;
import app.serial2.Widget;
import app.text.style.AppContext;
import app.text.style.StandardFormat;

import java.io.IOException;
import java.util.ArrayList;

public final class ScaledLayer extends Widget {
    /**
     * This value is written back out, and read passes it to each slot as its eventType.
     */
    int layoutMode;


    public ScaledLayer(){
        this(StandardFormat.standard1);
    }
    public ScaledLayer(AppContext context) {
        super(context);
    }

    ArrayList specs = new ArrayList();
    ArrayList children = new ArrayList();
    int sourceWidth = 0;
    int scaledWidth = 0;
    int scaledHeight = 0;
    public String imageName;
    boolean scaled = false;

    @Override
    public final int getWidth(){
        return scaledWidth;
    }

    @Override
    public final void handleEvent(Node2 event) {
        super.handleEvent(event);
        if(event.code == EventType.LAYOUT){
            this.sourceWidth = event.target.screenWidth;
        }

        // This is retried on every event until the image loads, because scaledWidth stays unequal
        // to sourceWidth until then.
        if(this.scaledWidth != this.sourceWidth){
            ScaledBitmap bitmap = ResourceManager.INSTANCE.loadImage(imageName, true);
            if(bitmap != null && this.sourceWidth > 0){
                int imageWidth = bitmap.getX();
                int imageHeight = bitmap.getY();
                this.scaledWidth = this.sourceWidth;
                // keep the image's aspect ratio
                this.scaledHeight = imageHeight * this.sourceWidth / imageWidth;
                float width = this.scaledWidth;
                float height = this.scaledHeight;
                int index = 0;

                while(index < this.specs.size()){
                    SpriteSpec spec = (SpriteSpec)this.specs.get(index);
                    ContentSlot slot = (ContentSlot)this.children.get(index);
                    // Fractions are truncated to ints, so relX 0.25 at width 480 puts the slot at
                    // x 120.
                    slot.posX = (int)(spec.relX * width);
                    slot.posY = (int)(spec.relY * height);
                    slot.setWidth((int)(spec.relWidth * width));
                    slot.setHeight((int)(spec.relHeight * height));
                    ++index;
                }

                this.scaled = true;
                GameController.pendingAction = 8949;
            }
        }

        if(event.code == EventType.DRAW){
            if(this.scaledWidth != 0){
                if(this.scaledHeight != 0){
                    ScaledBitmap image = ResourceManager.INSTANCE.loadImage(this.imageName, true);
                    if(image == null){
                        // Returning here also keeps this DRAW event from reaching the slots.
                        return;
                    }

                    event.target.screenInfo.drawCachedImageScaled(this.imageName, image, this.posX, this.posY, this.scaledWidth, this.scaledHeight);
                }
            }
        }

        // Slots are not shifted by this layer's posX/posY; each ContentSlot applies only its own
        // offset.
        int childIndex = 0;

        while(childIndex < this.children.size()){
            ContentSlot child = (ContentSlot)this.children.get(childIndex);
            child.handleEvent(event);
            ++childIndex;
        }
    }

    @Override
    public final int getHeight(){
        return scaledHeight;
    }

    /**
     * This does not call super.read, matching write, which skips super.write; the field order here
     * and in SpriteSpec must mirror write.
     */
    @Override
    public final void read(DataReader reader) throws IOException {
        this.imageName = reader.readString();
        this.layoutMode = reader.readInt();
        int count = reader.readCompactInt();

        this.specs.clear();
        for(int i = 0; i < count; ++i){
            this.specs.add(new SpriteSpec(reader));
        }

        this.children.clear();

        for(int i = 0; i < this.specs.size(); ++i){
            SpriteSpec spec = (SpriteSpec)this.specs.get(i);
            // The slot takes its id and style from the spec, and layoutMode becomes its eventType.
            this.children.add(new ContentSlot(spec.childId, this.layoutMode, spec.childProps));
        }
    }

    @Override
    public final void write(DataWriter writer) throws IOException {
        writer.writeString(this.imageName);
        writer.writeInt(this.layoutMode);
        writer.writeCompactInt(this.specs.size());

        for(int i = 0; i < this.specs.size(); ++i){
            SpriteSpec spec = (SpriteSpec)this.specs.get(i);
            writer.writeInt(spec.childId);
            writer.writeFloat(spec.relX);
            writer.writeFloat(spec.relY);
            writer.writeFloat(spec.relWidth);
            writer.writeFloat(spec.relHeight);
            writer.writeCompactInt(writer.indexOfFont(spec.childProps));
        }

    }
}
