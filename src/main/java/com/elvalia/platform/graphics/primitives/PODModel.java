/*
 * Java face of a 3D model whose loading, camera, lighting, material, texture and rendering methods
 * are all native, so their behaviour is implemented outside this class. Only paint is Java code:
 * it appends the model itself to glGraphics.drawList, where it sits among the queued 2D primitives
 * in call order. Unlike those primitives, models are neither pooled nor capped, and setCanvas
 * removes them with the rest of the list.
 */
package com.elvalia.platform.graphics.primitives;

import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.glGraphics;

public class PODModel
{
    public native void loadPOD(String name);
    public native void setTexture(int id, String texName);
    public native void setCameraTo(float x, float y, float z);
    public native void setCameraFrom(float x, float y, float z);
    public native void setCameraUp(float x, float y, float z);
    public native void setCameraFOV(int fov);
    public native void setPosition(float x, float y, float z);
    public native void setOrientation(float w, float x, float y, float z);
    public native void setScale(float x, float y, float z);
    public native void setLightType(int id, int type);
    public native void setLightEnabled(int id, boolean bEnabled);
    public native void setLightPosition(int id, float x, float y, float z);
    public native void setLightDirection(int id, float x, float y, float z);
    public native void setLightAmbient(int id, float r, float g, float b);
    public native void setLightDiffuse(int id, float r, float g, float b);
    public native void setLightSpecular(int id, float r, float g, float b);
    public native void setMaterial(int id);
    public native void destroy();
    public native void render(int meshId);
    public native void loadTextures();
    public native void unloadTextures();
    
    /*
     * Not supported here; these calls do nothing.
     */
    public void setPixelShader(String name){} 
    /**
     * The shader and animation methods have empty bodies, so their arguments are discarded.
     */
    public void setVertexShader(String name){}
    public void playAnimation(int id){} 
    public void updateAnimation(float time){}
    
    /*
     * fgolGraphics wrappers
     */
    public void paint(fgolGraphics g){ glGraphics.drawList.addElement(this); }
}
