package com.obdalix.xyk.entity;

/**
 * @ClassName: CarPhotos
 * @Description: 车辆图片
 */
public class CarPhotos {

}
