/*
 * Keeps an in-memory record of used functions at most two levels deep: a function with no parent
 * is stored as a top-level entry, and one with a parent is stored as a child of a top-level entry
 * for that parent. Every add method goes through recordUsage and the remove methods go through
 * removeRecursive; both adjust usingFuncSize as records appear or disappear. Queries read the same
 * map through queryUsage, usually by way of a WowFunctionProvider, which filters and orders the
 * top-level entries and returns copies shaped by the requested level. All state lives in this
 * singleton and is shared by every caller.
 */
package com.video.master.function

import androidx.annotation.IntRange
import com.video.master.utils.logging.DebugLog
import kotlin.properties.Delegates

/**
 * 功能调用管理者
 *
 * 【功能介绍】
 * 记录已使用的【功能】，并提供统一的【功能】列表查询。
 *
 * 【调用方式】
 * 参见 [WowFunctionProvider] 调用注释说明
 */
object WowFunctionManager {

    private const val TAG = "WowFunctionManager"

    /**
     * 功能使用统计表：非线程安全
     */
    @Suppress("ObjectPropertyName")
    private val _functionMap: MutableMap<String, WowFunctionBean> = mutableMapOf()

    /**
     * 当前功能使用数：顶级功能和子功能每新增一条记录累计1，父功能本身不计数。
     */
    @JvmStatic
    var usingFuncSize: Int by Delegates.observable(0) { p, old, new ->
        DebugLog.verbose(TAG, "当前功能使用数发生改变：old($old), new($new)")
    }
        /**
         * Only recordUsage, removeRecursive and clearAll assign it; code outside the object can
         * read it but not set it.
         */
        private set

    /**
     * 新建 [WowFunctionProvider]
     */
    @JvmStatic
    fun newProvider(): WowFunctionProvider {
        return WowFunctionProvider()
    }

    /**
     * 清除所有功能使用记录
     */
    @JvmStatic
    fun clearAll(): WowFunctionManager {
        // The map and the counter are reset together so the count does not outlive the records,
        // and the object is returned for chaining.
        _functionMap.clear()
        usingFuncSize = 0

        DebugLog.verbose(TAG, "擦除所有功能使用记录")

        return this
    }

    /**
     * A null function passes a null id on to removeById, which returns without touching the map.
     */
    @JvmStatic
    fun removeByFunction(function: WowFunction2?) {
        removeById(function?.funcId)
    }

    @JvmStatic
    fun removeById(id: String?) {
        if (id.isNullOrEmpty()) {
            DebugLog.verbose(TAG, "功能Id为空")
            return
        }

        removeRecursive(id, _functionMap.iterator())
    }

    /**
     * Scans every entry at this level and removes each one whose key equals id, lowering
     * usingFuncSize by that entry's countedSize. Entries with other keys are searched one level
     * down, and a parent left with no children is removed as well, without changing the count.
     * Example: with P{A,B}, removing A leaves P{B} and the count goes from 2 to 1; removing B then
     * drops both B and P, and the count goes to 0.
     */
    private fun removeRecursive(
        id: String,
        iterator: MutableIterator<MutableMap.MutableEntry<String, WowFunctionBean>>
    ) {
        while (iterator.hasNext()) {
            val itemEntry = iterator.next()
            val itemKey = itemEntry.key
            val itemValue = itemEntry.value
            if (id == itemKey) {
                // Removing through the iterator keeps the ongoing walk over the same map valid.
                iterator.remove()
                usingFuncSize -= countedSize(itemValue)

                DebugLog.verbose(TAG, "删除功能记录（${itemValue}）")
            } else {
                /* 当前层级没找到，则需要探测子功能 */

                if (itemEntry.value.hasSubFuncs()) {

                    removeRecursive(id, itemValue.subFuncs.iterator())

                    if (!itemValue.hasSubFuncs()) {
                        iterator.remove()

                        DebugLog.verbose(TAG, "删除功能记录（${itemValue}）")
                    }
                }
            }
        }
    }

    /**
     * A leaf counts as 1 and a parent as the sum over its children, so P{A,B} gives 2.
     */
    private fun countedSize(bean: WowFunctionBean): Int =
        if (bean.hasSubFuncs()) bean.subFuncs.values.fold(0) { acc, sub -> acc + countedSize(sub) } else 1

    /**
     * 深度复制 [listValue] 里的所有 List 元素的副本并返回
     */
    private fun copyAll(listValue : List<WowFunctionBean>) : List<WowFunctionBean> {
        // Each result bean gets its own subFuncs map from deepCopy, filled with the original child
        // objects, so adding or removing children in the result leaves the recorded tree
        // untouched.
        val listResult = ArrayList<WowFunctionBean>(listValue.size)
        var i = 0
        while (i < listValue.size) {
            listResult.add(listValue[i].deepCopy())
            i++
        }
        return listResult
    }

    /**
     * 复制 [listValue] 中的元素的浅拷贝并返回，不包含子功能 [WowFunctionBean.subFuncs] 及其子功能的副本
     */
    private fun copyShallow(listValue: List<WowFunctionBean>): List<WowFunctionBean> {
        // Every result entry has an empty subFuncs map, parents included.
        val listResult = ArrayList<WowFunctionBean>(listValue.size)
        var i = 0
        while (i < listValue.size) {
            listResult.add(listValue[i].shallowCopy())
            i++
        }
        return listResult
    }

    /**
     * 将 [WowFunctionBean.subFuncs] 的所有浅拷贝压平为列表并返回，无子功能的直接取其浅拷贝
     */
    private fun flattenSubFuncs(listValue: List<WowFunctionBean>): List<WowFunctionBean> {
        // Each parent is replaced by copies of its children in insertion order, and each top-level
        // leaf is kept as one copy; [P{A,B}, C] gives [A, B, C].
        val listResult = mutableListOf<WowFunctionBean>()

        listValue.forEach {
            if (it.hasSubFuncs()) {
                it.subFuncs.forEach { entry ->
                    listResult.add(entry.value.shallowCopy())
                }
            } else {
                listResult.add(it.shallowCopy())
            }
        }
        return listResult
    }

    /**
     * 记录功能使用次数
     *
     * @param function 需要记录的功能
     * @param removeSameLevel 是否删除功能同级内的其它子功能使用记录
     */
    @JvmStatic
    private fun recordUsage(
        function: WowFunction2,
        containVip: Boolean,
        removeSameLevel: Boolean
    ) {
        // Only the direct parent is read; a parent of that parent is ignored, so records never go
        // deeper than two levels.
        function.parentFunc?.let { parentFunc ->
            if (removeSameLevel) {
                // This drops the parent's whole record, lowering the count by all of its children,
                // before the new child is added back under a freshly created parent entry.
                removeByFunction(function.parentFunc)
            }

            var parentBean = _functionMap[parentFunc.funcId]

            if (parentBean == null) {
                parentBean = WowFunctionBean(parentFunc.funcId, parentFunc.funcName, containVip)
                _functionMap[parentFunc.funcId] = parentBean
            }

            // A parent becomes VIP once any child is recorded as VIP, and it does not turn back,
            // because the flag is only ORed here.
            parentBean.containVip = parentBean.containVip || containVip

            val subFunc = parentBean.subFuncs[function.funcId]

            // A child that is already present is left untouched, so a repeated call neither raises
            // the count nor updates the child's containVip.
            if (subFunc == null) {
                usingFuncSize += 1

                parentBean.subFuncs[function.funcId] =
                    WowFunctionBean(function.funcId, function.funcName, containVip)

            }
        } ?: let {
            // A top-level id that is already present, whether leaf or parent, is left unchanged
            // and is not counted again.
            if (_functionMap[function.funcId] == null) {
                usingFuncSize += 1
                _functionMap[function.funcId] =
                    WowFunctionBean(function.funcId, function.funcName, containVip)
            }
        }

        DebugLog.verbose(
            TAG,
            "新增功能使用记录（${function.str()}）,是否删除其他同等级功能使用记录（$removeSameLevel）"
        )
    }

    /**
     * 获取功能使用记录 [WowFunctionBean] 的 List 列表
     *
     * @param level 返回数据的功能等级，参见 [WowFunctionProvider.LEVEL_*] 注释说明
     * @param vipType 返回数据中是否需要排除 [WowFunctionBean.containVip] 的 Vip 功能记录，参见 [WowFunctionProvider.VIP_TYPE_*] 注释说明
     */
    @JvmStatic
    fun queryUsage(
        @IntRange(
            from = WowFunctionProvider.LEVEL_ALL.toLong(),
            to = WowFunctionProvider.LEVEL_SUB_DIR.toLong()
        ) level: Int,
        @IntRange(
            from = WowFunctionProvider.VIP_TYPE_ALL.toLong(),
            to = WowFunctionProvider.VIP_TYPE_ONLY.toLong()
        ) vipType: Int,
        sorter: ((String) -> Int)?
    ): List<WowFunctionBean> {
        // Sorting and filtering act on top-level entries only. The sorter gives a score per id,
        // and the comparator subtracts o1's score from o2's, so higher scores come first: scores
        // A=5 and B=2 give [A, B]. Without a sorter, the map's insertion order is kept.
        val functions = if (sorter != null) {
            _functionMap.values.toList().sortedWith(Comparator { o1, o2 ->
                sorter.invoke(o2.id) - sorter.invoke(o1.id)
            })
        } else {
            _functionMap.values.toList()
        }.filter {
            // The filter reads a parent's own flag, which is true once any child was VIP, so
            // VIP_TYPE_EXCLUDE drops such a parent together with its non-VIP children.
            when (vipType) {
                WowFunctionProvider.VIP_TYPE_EXCLUDE -> !it.containVip
                WowFunctionProvider.VIP_TYPE_ONLY -> it.containVip
                // VIP_TYPE_ALL
                else -> true
            }
        }

        val result = when (level) {
            WowFunctionProvider.LEVEL_ALL -> {
                copyAll(functions)
            }
            WowFunctionProvider.LEVEL_ALL_DIR -> {
                copyShallow(functions)
            }
            WowFunctionProvider.LEVEL_SUB_DIR -> {
                flattenSubFuncs(functions)
            }
            else -> {
                copyAll(functions)
            }
        }

        DebugLog.verbose(TAG, "获取功能使用记录数据Bean列表（$result）")

        return result
    }

    /**
     * Only top-level keys are checked, so an id recorded just as a child returns false.
     */
    @JvmStatic
    fun isUsed(function: WowFunction): Boolean {
        return _functionMap.containsKey(function.funcId)
    }

    /**
     * Each function is recorded as non-VIP in iteration order, and no siblings are removed.
     */
    @JvmStatic
    fun addAllUsage(functions: Iterable<WowFunction2>) {
        functions.forEach { addUsage(it, false) }
    }

    /**
     * The same iterable it was given is returned, for chaining.
     */
    @JvmStatic
    fun addAllVipUsage(functions: Iterable<WowFunction2>): Iterable<WowFunction2> {
        functions.forEach { addVipUsage(it) }
        return functions
    }

    @JvmStatic
    fun addUsage(function: WowFunction2, removeSameLevel: Boolean = false) {
        recordUsage(function, false, removeSameLevel)
    }

    @JvmStatic
    fun addUsageDefault(function: WowFunction2) {
        addUsage(function)
    }

    @JvmStatic
    fun addVipUsage(function: WowFunction2, removeSameLevel: Boolean = false) {
        recordUsage(function, true, removeSameLevel)
    }

    /**
     * Same one-argument Java entry point as addUsageDefault, for VIP records.
     */
    @JvmStatic
    fun addVipUsageDefault(function: WowFunction2) {
        addVipUsage(function)
    }

    /**
     * 功能使用记录查询构造器，通过 [formatQuery] 返回查询结果
     */
    class WowFunctionProvider {

        companion object {
            /**
             * 不区分功能是否为VIP功能，即追加所有的已使用功能记录
             */
            const val VIP_TYPE_ALL = 0
            /**
             * 排除 VIP 功能，即只追加不属于 VIP 功能的已使用功能记录
             */
            const val VIP_TYPE_EXCLUDE = 1
            /**
             * 仅仅只 VIP 功能，即追加属于 VIP 功能的已使用功能记录
             */
            const val VIP_TYPE_ONLY = 2


            /**
             * 返回等级：已使用的顶级功能及其子功能列表 List<[WowFunctionBean]>
             */
            const val LEVEL_ALL = 0
            /**
             * 返回等级：已使用的顶级功能列表 List<[WowFunctionBean]>（不含子功能）
             */
            const val LEVEL_ALL_DIR = 1
            /**
             * 返回等级：所使用过的所有内部功能列表 List<[WowFunctionBean]>（父功能悬空，仅调用子功能）
             */
            const val LEVEL_SUB_DIR = 2
        }


        private var mode = VIP_TYPE_ALL
        private var level: Int = LEVEL_ALL
        /**
         * When this is null, queryUsage keeps the map's insertion order.
         */
        private var sorter: ((String) -> Int)? = null

        /**
         * 设置返回数据的功能等级 Level
         *
         * @param level 返回数据的功能等级，参见 [LEVEL_ALL],[LEVEL_ALL_DIR],[LEVEL_SUB_DIR] 注释说明
         */
        fun setLevel(@IntRange(from = LEVEL_ALL.toLong(), to = LEVEL_SUB_DIR.toLong()) level: Int): WowFunctionProvider {
            // Returns this so that calls can be chained before formatQuery.
            this.level = level
            return this
        }

        /**
         * 格式化查询记录
         *
         * @param separator 分隔符，默认 '#'
         * @param item 内容转化器，默认使用功能 Id [WowFunctionBean.id]，当然你可以根据需求自定义
         */
        fun formatQuery(
            separator: String = "#",
            item: (WowFunctionBean) -> String = { it.id }
        ): String {
            // Runs a fresh query on each call, so the text reflects the records at that moment;
            // with the default arguments, ids A and B give "A#B", and no records give an empty
            // string.
            return queryUsage(level, mode, sorter).joinToString(
                separator = separator,
                transform = { item(it) }
            )
        }

        fun toDefaultString() = formatQuery()
    }

    /**
     * 本地功能使用数据 Bean
     *
     * @property id 功能Id
     * @property nameStr 功能名
     * @property containVip 是否包含 VIP 功能
     * @property subFuncs 子功能 Map<String, [WowFunctionBean]>
     */
    class WowFunctionBean constructor(
        val id: String,
        private val nameStr: String,
        var containVip: Boolean
    ) {

        /**
         * Children keyed by id; recordUsage fills this only on top-level beans, so the children
         * themselves stay empty.
         */
        val subFuncs: MutableMap<String, WowFunctionBean> = mutableMapOf()

        fun deepCopy() = shallowCopy().apply {
            subFuncs.putAll(this@WowFunctionBean.subFuncs)
        }

        fun shallowCopy() = WowFunctionBean(id, nameStr, containVip)

        fun hasSubFuncs(): Boolean = !subFuncs.isEmpty()

        /**
         * Children are printed recursively inside the parent's text.
         */
        override fun toString(): String {
            return "Func[id:$id" +
                    ", name:$nameStr" +
                    ", containVip:$containVip" +
                    if (subFuncs.isEmpty()) {
                        ""
                    } else {
                        ", subFunc:${subFuncs.values.joinToString { f -> f.toString() }}"
                    } +
                    "]"
        }

        /**
         * Equality compares id, name and the VIP flag but not subFuncs, so a parent equals its
         * shallow copy.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is WowFunctionBean) return false

            if (id != other.id) return false
            if (nameStr != other.nameStr) return false
            if (containVip != other.containVip) return false

            return true
        }

        /**
         * The hash is built from the same three fields as equals, so equal beans get equal hash
         * codes.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + nameStr.hashCode()
            result = 31 * result + if (containVip) 1 else 0
            return result
        }
    }
}
