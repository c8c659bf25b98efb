package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.util.CoordinateOffset;

/**
 * 点图层类
 */
public class FeatureLayer extends  Layer{
   
	/**
	 * Slot of this layer's own native pointer in the PtrProvider tree. Layer holds the upcast
	 * address; the FeatureLayer natives below must use getChild(INDEX).
	 */
	private final int INDEX;
	
	
	/**
	 * Returns the FeatureLayer-typed native address, not the upcast Layer address held by the base
	 * class.
	 */
	public static  long getPtrAddress(FeatureLayer object) {
		return object.getPtr().getChild(object.INDEX).getPtrAddress();
	}
	
	public FeatureLayer(FeatureCollection featureCollection) {
		this(nNew(FeatureCollection.getPtrAddress(featureCollection)) , true);
		// The collection's native object now belongs to the new layer. Ownership is handed over
		// only after nNew has received its address.
		featureCollection.getPtr().transferOwner();
	}
	
	public FeatureLayer(String layerName) {
		this(nNewByName(layerName), true);		
	}
	
	/**
	 * 构造函数
	 * @param ptrAddress
	 * @param ownMemory
	 */
	public FeatureLayer(long ptrAddress, boolean ownMemory) {
	    // The base Layer gets the upcast address, while createPtr below registers the raw one.
	    // Both stay tied to the same ownMemory flag.
	    super(upcast(ptrAddress), ownMemory);
	    this.INDEX = PtrProvider.getInstance().createPtr(ptrAddress, ownMemory, this, getPtr());
	}
	
    public void setCoordinateOffset(CoordinateOffset offset) {
        // A null offset is ignored and leaves the native offset untouched.
        if (offset == null) {
            return;
        }
        nSetCoordinateOffset(getPtr().getChild(this.INDEX).getPtrAddress(), CoordinateOffset.getPtrAddress(offset));
    }


	
	public void addFeature(Feature feature) {
	    nAddFeature(getPtr().getChild(this.INDEX).getPtrAddress(), Feature.getPtrAddress(feature));
        // The feature's pointer ownership passes to the layer only after the native add. The same
        // applies to collections in addFeatures.
        feature.getPtr().transferOwner();
	}
	
	public void addFeatures(FeatureCollection features) {
	    nAddFeatures(getPtr().getChild(this.INDEX).getPtrAddress(), FeatureCollection.getPtrAddress(features));
	    features.getPtr().transferOwner();
	}
	/**
	 * 用于设置当前图层中符合条件的元素的显示或隐藏
	 * @param key     要匹配的属性key
	 * @param value   要匹配的属性值
	 * @param visible true显示,false隐藏
	 */
    public void visibleRenderable(String key, Value value, boolean visible) {
        nVisibleRenderable(getPtr().getChild(this.INDEX).getPtrAddress(), key, Value.getPtrAddress(value), visible);
    }
    
    /**
     * 显示或隐藏该图层下所有元素
     * @param visible
     */
    public void visibleAllRenderable(boolean visible) {
        nVisibleAllRenderable(getPtr().getChild(this.INDEX).getPtrAddress(),visible);
    }
	
    /**
     * 清除当前图层中所有要素数据
     */
    public void clearFeatures() {
        nClearFeatures(getPtr().getChild(this.INDEX).getPtrAddress());
    }

    /**
     * 移动指定id的点图层元素到指定坐标位置
     * @param id 该要素的唯一标识
     * @param coordinate 目标位置坐标
     */
    @Deprecated
    public void moveFeature(long id,Types.Point coordinate) {
    	// Defaults are no animation and a 2000 ms duration.
    	moveFeature(id, coordinate, false, 2000);
    }
    
    /**
     * 移动指定id的点图层元素到指定坐标位置
     * @param id 该要素的唯一标识
     * @param coordinate 目标位置坐标
     */
    public void moveFeature(long id,Coordinate coordinate) {
    	moveFeature(id, coordinate, false, 2000);
    }
    /**
     * 移动指定id的点图层元素到指定坐标位置,并决定是否执行动画
     * @param id 该要素的唯一标识
     * @param coordinate 目标位置坐标
     * @param animator 是否执行动画
     * @param continueTime 移动的时间(单位为毫秒)
     */
    @Deprecated
    public void moveFeature(long id,Types.Point coordinate,boolean animator,int continueTime) {
        // Coordinates are narrowed to float, so large values lose precision. For example,
        // 123456789.0 becomes 123456792.
        nMoveFeature(getPtr().getChild(this.INDEX).getPtrAddress(),id, (float)coordinate.x, (float)coordinate.y ,(float)coordinate.z, animator, continueTime);
    }
    
    /**
     * 移动指定id的点图层元素到指定坐标位置,并决定是否执行动画
     * @param id 该要素的唯一标识
     * @param coordinate 目标位置坐标
     * @param animator 是否执行动画
     * @param continueTime 移动的时间(单位为毫秒)
     */
    public void moveFeature(long id,Coordinate coordinate,boolean animator,int continueTime) {
        nMoveFeature(getPtr().getChild(this.INDEX).getPtrAddress(),id, (float)coordinate.getX(), (float)coordinate.getY(), (float)coordinate.getZ(), animator, continueTime);
    }
    /**
     * 设置指定id模型的颜色
     * @param id 模型标识
     * @param colorValue
     */
     public boolean setRenderableColor(long id, int colorValue) {
        // Returns the native result unchanged. The caller checks it to learn whether the id was
        // applied.
        return nSetRenderableColor(getPtr().getChild(this.INDEX).getPtrAddress(),id, colorValue);
    }
     
    /**
     * 重置指定id模型原有的样式
     * @param id 模型标识
     */
    public boolean resetOriginStyle(long id) {
       return nResetOriginStyle(getPtr().getChild(this.INDEX).getPtrAddress(),id);
    }
    
    /**
     * 旋转指定id的点图层元素
     * @param id    模型标识
     * @param angle 角度
     */
    public void rotateFeature(long id, double angle) {
        // Defaults are no animation and a 0 ms duration.
        rotateFeature(id, angle, false, 0);
    }
    
    /**
     * 旋转指定id的点图层元素,并决定是否执行动画
     * @param id    模型标识
     * @param angle 角度
     * @param animator 是否执行动画
     * @param continueTime 持续时间（单位毫秒）
     */
    public void rotateFeature(long id, double angle, boolean animator, int continueTime) {
        nRotateFeature(getPtr().getChild(this.INDEX).getPtrAddress(),id, angle, animator, continueTime);
    }
    
    /**
     * 旋转指定id的点图层元素
     * @param id    模型标识
     * @param angle 角度
     */
    public void rotateRenderable(long id,double angle) {
        // Uses a separate native entry from rotateFeature and takes no animation parameters.
        nRotateRenderableByAngle(getPtr().getChild(this.INDEX).getPtrAddress(),id, angle);
    }
	@Override
    public int destructor() {
        // The base pointer is released first. Then the child slot is reset to NULLPTR, so later
        // getChild(INDEX) calls find a null pointer. The method always returns 0.
        super.destructor();
        getPtr().getChild(this.INDEX).reset(Ptr.NULLPTR);
        return 0;
    }
	private static native long nNew(long fc);
	
	private static native long nNewByName(String layerName);	
	
	private static native void nAddFeature(long ptrAddress, long feature);
	
	private static native void nAddFeatures(long ptrAddress, long features);
	
	/**
	 * 更新当前图层中满足条件的符合条件的元素是否显示
	 * @param ptrAddress FeatureLayer指针
	 * @param key        要匹配的属性key
	 * @param valuePtr   要匹配的属性值
	 * @param visible    true显示,false隐藏
	 */
	private static native void nVisibleRenderable(long ptrAddress, String key, long valuePtr ,boolean visible);
	/**
	 * 将指定点图层数据中的元素全部显示或全部隐藏
	 * @param ptrAddress
	 * @param visible
	 */
    private static native void nVisibleAllRenderable(long ptrAddress, boolean visible);
	/**
	 * 清除当前图层的要素数据
	 * @param ptrAddress
	 */
	private static native void nClearFeatures(long ptrAddress);
	
	/**
	 * 移动指定id的点图层元素到指定坐标位置,并决定是否执行动画
	 */
	private static native void nMoveFeature(long ptrAddress,long id, float x, float y , float z, boolean animator, int continueTime);
	
	/**
	 * 设置指定id模型的颜色
	 * @param id 模型标识
	 * @param colorValue
	 */
	private static native boolean nSetRenderableColor(long ptrAddress,long id, int colorValue);
	/**
     * 重置指定id模型原有的样式
     * @param id 模型标识
     */
	private static native boolean nResetOriginStyle(long ptrAddress,long id);
	
	/**
     * 旋转指定id的点图层元素,并决定是否执行动画
     * @param id    模型标识
     * @param angle 角度
     * @param animator 是否执行动画
     * @param continueTime 持续时间（单位毫秒）
     */
	private static native void nRotateFeature(long ptrAddress,long id, double angle, boolean animator, int continueTime);
	
	/**
     * 旋转指定id的点图层元素
     * @param ptrAddress FeatureLayer指针
     * @param id    模型标识
     * @param angle 角度
     */
	private static native void nRotateRenderableByAngle(long ptrAddress,long id,double angle);
	
    private static native long upcast(long address);
    private static native void nSetCoordinateOffset(long thisPtr, long pPtr);
}
