/*
 * Records how a texture was built so that a restore can rebuild it: either an image pathname or a
 * color buffer, with the other left null.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import java.nio.ByteBuffer;

class TextureCreationType {
    String imagePathname = null;
    ByteBuffer colorSpec = null;

    public TextureCreationType(String imagePathname) {
        this.imagePathname = imagePathname;
    }

    public TextureCreationType(ByteBuffer colorSpec) {
        this.colorSpec = colorSpec;
    }

    public String GetImagePathname() {
        return imagePathname;
    }

    public ByteBuffer GetColorSpec() {
        return colorSpec;
    }
}
