package com.jalrimex.bus

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

// 基于 SharedFlow 的应用内事件总线
object AppEventBus {

    /**
     * EventCallback 事件回调接口
     * onEvent: 事件回调
     * */
    fun interface EventCallback<T> {
        fun onEvent(value: T)
    }

    /**
     *  事件名 -> 事件流
     * */
    private val events = mutableMapOf<String, MutableSharedFlow<Any?>>()

    // 缓存耗尽时用于挂起发送的作用域
    private val fallbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The lock makes the lookup and insert one step, so concurrent post and observe calls for the
     * same name share a single flow.
     */
    @Synchronized  // 同步方法，同一时刻只能被一个线程访问
    fun getFlow(name:String):MutableSharedFlow<Any?> {
        // 获取当前key
        var eventFlow = events[name]
        // Flows are never removed, so each distinct name keeps its flow for the life of the
        // process.
        if (eventFlow == null){
            Log.d("xwxEventBus", "create flow: key=$name")
            // 创建事件流
            eventFlow = MutableSharedFlow(
                replay = 0,
                extraBufferCapacity = 64  // 允许的缓存容量
            )
            // 添加事件流
            events[name] = eventFlow
        }
        return eventFlow
    }

    /**
     * 发送事件
     * name: 事件名
     * value: 事件值
     * */
    @JvmStatic
    fun post(name:String, value:Any?) {
        Log.i("xwxEventBus", "post: key=$name, value=$value")
        // The legacy screens listen on LiveEventBus (e.g. "key_login"): each event goes there too.
        LiveEventBus.get<Any?>(name).post(value)
        // 获取当前key
        val eventFlow = getFlow(name)
        // tryEmit发送尝试，为非挂起函数
        // 如果缓存剩余容量耗尽，则直接返回false
        val emitted = eventFlow.tryEmit(value)
        // With replay 0 and no collector, tryEmit succeeds and the value is dropped. It fails only
        // when slow collectors leave all 64 slots full.
        if (!emitted) {
            // 缓存剩余容量耗尽，改用挂起函数 emit 发送
            Log.w("xwxEventBus", "buffer full, fallback to emit: key=$name")
            // This emit suspends until there is room. A later post may be delivered before this
            // value.
            fallbackScope.launch {
                eventFlow.emit(value)
            }
        }
    }

    /**
     * 监听事件
     * name: 事件名
     * clz: 事件值类型
     * lifecycleOwner: 生命周期拥有者
     * callback: 事件回调
     * */
    @JvmStatic
    fun <T> observe(name:String,
                clz: Class<T>,
                lifecycleOwner: LifecycleOwner,
                callback: EventCallback<T>) {

        Log.i("xwxEventBus", "observe: key=$name, type=${clz.simpleName}, owner=${lifecycleOwner.javaClass.simpleName}")
        // 获取当前LifecycleOwner的LifecycleCoroutineScope
        // 使得lifecycleScope对活动（Activity）的生命周期感知
        (lifecycleOwner).lifecycleScope.launch {
            // 获取当前key
            getFlow(name).asSharedFlow().collect {
                // 在主线程响应事件
                Log.d("xwxEventBus", "dispatch: key=$name, value=$it, owner=${lifecycleOwner.javaClass.simpleName}")
                // lifecycleScope runs on the main dispatcher and is cancelled when the owner is
                // destroyed. Events still arrive while the owner is stopped. A value of another
                // type posted under the same name is skipped; null is passed on.
                if (it == null || clz.isInstance(it)) {
                    @Suppress("UNCHECKED_CAST")
                    callback.onEvent(it as T)
                }
            }
        }

    }

}
