package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/** Error fallback: maps any throwable to an empty [BaseSocketBean]. */
internal object ThrowableToSocketBeanFallback : (Throwable) -> BaseSocketBean {
    /**
     * Every error type gives the same result, and the throwable is never read.
     */
    override fun invoke(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
