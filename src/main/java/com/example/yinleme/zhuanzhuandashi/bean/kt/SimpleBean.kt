/*
 * Nests SimpleBean_2, an immutable pair of a show flag and an Int img.
 */
package com.example.yinleme.zhuanzhuandashi.bean.kt

class SimpleBean {
    class SimpleBean_2(val show: Boolean, val img: Int)
}
