/*
 * One slot placement read from the stream: a child id, a position and size given as fractions of
 * the scaled image, and a style looked up by font-table index.
 */
package app.ui.layout;

import app.io.DataReader;
import app.text.style.AppContext;

import java.io.IOException;

final class SpriteSpec {
    int childId;   //子组件 ID
    float relX;
    float relY;
    float relWidth;
    float relHeight;
    AppContext childProps;  // 子面板属性

    public SpriteSpec(DataReader reader) throws IOException {
        this.childId = reader.readInt();
        this.relX = reader.readFloat();
        this.relY = reader.readFloat();
        this.relWidth = reader.readFloat();
        this.relHeight = reader.readFloat();
        // The field order mirrors the per-spec writes in ScaledLayer.write.
        this.childProps = reader.getFont(reader.readCompactInt());
    }

}
