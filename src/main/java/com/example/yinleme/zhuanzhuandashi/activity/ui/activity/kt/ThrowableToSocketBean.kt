package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/** Error fallback: maps any throwable to an empty [BaseSocketBean]. */
internal object ThrowableToSocketBean : (Throwable) -> BaseSocketBean {
    /**
     * Returns a fresh default bean on each call and discards the error itself.
     */
    override fun invoke(o: Throwable): BaseSocketBean = BaseSocketBean()
}
