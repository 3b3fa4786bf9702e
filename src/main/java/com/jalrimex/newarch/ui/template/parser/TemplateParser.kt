/*
 * Turns a template description into a tree of TemplateNode values in three stages. parse checks
 * the cache by name, parseInternal builds one JSON object from the DTO, and parseNode reads the
 * shared layout keys before handing the object to one builder per node type. Containers call
 * parseNode again for each child under their view key, so nesting depth follows the JSON. Builders
 * read keys through str, int_ and float_, which give null for missing or unreadable values, and
 * most fill that gap with a fixed default. The cache is the only state and is shared by all
 * callers of the singleton.
 */
package com.jalrimex.newarch.ui.template.parser

import com.jalrimex.newarch.data.remote.dto.TemplateDto
import com.jalrimex.newarch.ui.template.model.ContainerNode
import com.jalrimex.newarch.ui.template.model.Dimension
import com.jalrimex.newarch.ui.template.model.EdgeInsets
import com.jalrimex.newarch.ui.template.model.ImageNode
import com.jalrimex.newarch.ui.template.model.LayoutSpec
import com.jalrimex.newarch.ui.template.model.MicroSlideNode
import com.jalrimex.newarch.ui.template.model.SlideNode
import com.jalrimex.newarch.ui.template.model.TableNode
import com.jalrimex.newarch.ui.template.model.TemplateNode
import com.jalrimex.newarch.ui.template.model.TextNode
import com.jalrimex.newarch.ui.template.model.TextSlideNode
import com.jalrimex.newarch.ui.template.model.VideoNode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * 把 TemplateDto 解析成树形 TemplateNode
 *
 * type 为 view 时解析 view 字段；其他类型解析 setting，并注入 name/type。
 * 解析结果按 name 缓存在内存中。
 */
object TemplateParser {

    /**
     * Keyed only by template name, so a later DTO with the same name but different content gets
     * the first result back. A null result is stored, but getOrPut treats a stored null as absent,
     * so those names are parsed again on every call.
     */
    @JvmField
    val cache: HashMap<String, TemplateNode?> = HashMap()

    fun parse(dto: TemplateDto): TemplateNode? {
        // Without a name there is no cache key, so the DTO is not parsed at all.
        val name = dto.name ?: return null
        return cache.getOrPut(name) { parseInternal(dto) }
    }

    fun parseInternal(dto: TemplateDto): TemplateNode? {
        val rawType = dto.type ?: return null
        // Lowercased so "View" takes the branch below and the type injected into the merged object
        // is lowercase.
        val t = rawType.lowercase()
        // type=="View" 是容器，真内容在 view 字段里
        if (t == "view") {
            // The view object carries its own type and is parsed as is; dto.name is not injected
            // on this path, so a root text or image gets its bind key only from its own name
            // field.
            val viewObj = dto.view ?: return null
            return parseNode(viewObj)
        }
        // setting 为空时兜底一份；name/type 始终以 dto 为准覆盖
        val base = dto.setting ?: JsonObject(
            mapOf(
                "name" to JsonPrimitive(dto.name.orEmpty()),
                "type" to JsonPrimitive(t),
            )
        )
        // Map plus keeps right-hand entries on key clashes, so the DTO's name and type replace any
        // in setting. Example: setting {type:"img", radius:8} with dto type "Text" and name
        // "title" gives {type:"text", radius:8, name:"title"}, a TextNode bound to "title". A null
        // dto.name becomes "", which parseText and parseImage turn into a null bind key.
        val obj = JsonObject(
            base + mapOf(
                "name" to JsonPrimitive(dto.name.orEmpty()),
                "type" to JsonPrimitive(t),
            )
        )
        return parseNode(obj)
    }

    /**
     * Returns null when type is missing or not one of the eight names below; parseContainer drops
     * such nodes.
     */
    fun parseNode(obj: JsonObject): TemplateNode? {
        val rawType = str(obj, "type") ?: return null
        val t = rawType.lowercase()
        // Layout is read from the same keys for every node type, before any type-specific keys.
        val layout = parseLayout(obj)
        return when (t) {
            "view" -> parseContainer(obj, layout)
            "text" -> parseText(obj, layout)
            "img" -> parseImage(obj, layout)
            "table" -> parseTable(obj, layout)
            "slide" -> parseSlide(obj, layout)
            "text_slide" -> parseTextSlide(obj, layout)
            "video" -> parseVideo(obj, layout)
            "micro_slide" -> parseMicroSlide(obj, layout)
            else -> null // 未知类型返回 null
        }
    }

    // ---- 通用布局解析 ----
    fun parseLayout(obj: JsonObject): LayoutSpec {
        // 有 right / direction=rtl 或 bottom 时，未指定 weight 默认取 1
        val hasRightOrDir = obj.containsKey("right") || str(obj, "direction") == "rtl"
        // containsKey is true for any value, even JSON null, so a present bottom or right key
        // alone turns on the alignment flag.
        val hasBottom = obj.containsKey("bottom")
        // An explicit weight always wins; otherwise it is 1 when right, bottom or direction "rtl"
        // is present, else 0. Width defaults to Match and height to Wrap. Only direction "v"
        // selects Vertical, so "rtl" is Horizontal with alignRight set.
        return LayoutSpec(
            width = parseDimension(str(obj, "width"), default = Dimension.Match),
            height = parseDimension(str(obj, "height"), default = Dimension.Wrap),
            weight = float_(obj, "weight") ?: if (hasRightOrDir || hasBottom) 1f else 0f,
            margin = EdgeInsets.parse(str(obj, "margin")),
            direction = if (str(obj, "direction") == "v") LayoutSpec.Direction.Vertical else LayoutSpec.Direction.Horizontal,
            alignRight = hasRightOrDir,
            alignBottom = hasBottom,
        )
    }

    /**
     * Three forms, checked in this order: "50%" gives Percent(0.5), "16/9" gives Ratio(16, 9),
     * "120" gives Dp(120). Blank or unparseable input and a zero denominator return default.
     */
    fun parseDimension(raw: String?, default: Dimension): Dimension {
        if (raw.isNullOrBlank()) return default
        val s = raw.trim()
        return when {
            // The percent test runs first, so "1/2%" is read as a percent, fails to parse, and
            // returns default.
            s.endsWith("%") -> s.removeSuffix("%").toFloatOrNull()?.let { Dimension.Percent(it / 100f) } ?: default
            s.contains("/") -> {
                // Only the first two parts are read, so "4/3/2" gives Ratio(4, 3).
                val parts = s.split("/")
                val a = parts.getOrNull(0)?.toFloatOrNull()
                val b = parts.getOrNull(1)?.toFloatOrNull()
                if (a != null && b != null && b != 0f) Dimension.Ratio(a, b) else default
            }
            else -> s.toFloatOrNull()?.let { Dimension.Dp(it) } ?: default
        }
    }

    // ---- 一组具体节点的解析 ----

    fun parseContainer(obj: JsonObject, layout: LayoutSpec): ContainerNode {
        // view 字段可能是 JsonObject 也可能是 JsonArray（数组里再是多个节点）
        val children = mutableListOf<TemplateNode>()
        // A single object yields at most one child; in an array, non-object elements and nodes of
        // unknown type are skipped without error, so children may end up empty. Nested view
        // children recurse through parseNode.
        when (val a = obj["view"]) {
            is JsonObject -> parseNode(a)?.let { children += it }
            is JsonArray -> a.forEach { el -> (el as? JsonObject)?.let { parseNode(it) }?.let { children += it } }
            else -> Unit
        }
        // A blank colour becomes null, so the node holds either a non-blank colour string or none.
        val bg = str(obj, "backgroundcolor")?.takeIf { it.isNotBlank() }
        return ContainerNode(layout = layout, backgroundColor = bg, children = children)
    }

    /**
     * fontsize defaults to 18 and deviation to 1; a line value that is missing or 0 or less leaves
     * maxLines null. Only titlelabel exactly 1 sets isTitleLabel, and textalign matching is
     * case-sensitive, so "Center" falls to LEFT.
     */
    fun parseText(obj: JsonObject, layout: LayoutSpec): TextNode {
        val textName = str(obj, "name")?.takeIf { it.isNotBlank() }
        return TextNode(
            layout = layout,
            bindKey = textName,
            fontSize = float_(obj, "fontsize") ?: 18f,
            deviation = float_(obj, "deviation") ?: 1f,
            maxLines = int_(obj, "line")?.takeIf { it > 0 },
            color = str(obj, "color")?.takeIf { it.isNotBlank() } ?: "#000000",
            textAlign = when (str(obj, "textalign")) {
                "center" -> TextNode.TextAlign.CENTER
                "right" -> TextNode.TextAlign.RIGHT
                else -> TextNode.TextAlign.LEFT
            },
            isTitleLabel = int_(obj, "titlelabel") == 1,
        )
    }

    /**
     * A blank name is treated as no bind key; radius defaults to 0.
     */
    fun parseImage(obj: JsonObject, layout: LayoutSpec): ImageNode = ImageNode(
        layout = layout,
        bindKey = str(obj, "name")?.takeIf { it.isNotBlank() },
        radius = float_(obj, "radius") ?: 0f,
    )

    fun parseSlide(obj: JsonObject, layout: LayoutSpec): SlideNode {
        // scale 形如 "a:b"，解析成功时以 Ratio(b, a) 覆盖 height
        var lay = layout
        str(obj, "scale")?.let { sc ->
            val parts = sc.split(":")
            // Example: scale "16:9" gives a = 9 and b = 16, so height becomes Ratio(9, 16). A
            // first part of 0 or an unparseable part leaves the height from parseLayout unchanged.
            val a = parts.getOrNull(1)?.toFloatOrNull()
            val b = parts.getOrNull(0)?.toFloatOrNull()
            if (a != null && b != null && b != 0f) {
                lay = lay.copy(height = Dimension.Ratio(a, b))
            }
        }
        // Indicator and auto-scroll default to on and turn off only for an explicit 0; scroll time
        // and transform duration of 0 or less fall back to 1.
        return SlideNode(
            layout = lay,
            showTitle = int_(obj, "showtitle") == 1,
            showIndicator = (int_(obj, "showpoint") ?: 1) != 0,
            autoScroll = (int_(obj, "autoscroll") ?: 1) != 0,
            autoScrollTime = int_(obj, "autoscrolltime")?.takeIf { it > 0 } ?: 1,
            transformDuration = int_(obj, "transformduration")?.takeIf { it > 0 } ?: 1,
        )
    }

    /**
     * Unlike parseSlide, the scroll interval key is auto_scrolltime while the transition still
     * reads transformduration. direction is kept as the raw string, defaulting to "v", with no
     * lowercasing; title_line and title_margin accept any integer.
     */
    fun parseTextSlide(obj: JsonObject, layout: LayoutSpec): TextSlideNode = TextSlideNode(
        layout = layout,
        showImage = (int_(obj, "show_image") ?: 1) != 0,
        imageMargin = EdgeInsets.parse(str(obj, "image_margin")),
        imageRadius = float_(obj, "image_radius") ?: 0f,
        imageAlign = if (str(obj, "image_align") == "right") TextSlideNode.ImageAlign.RIGHT else TextSlideNode.ImageAlign.LEFT,
        imageWidth = parseDimension(str(obj, "image_width"), default = Dimension.Match),
        imageHeight = parseDimension(str(obj, "image_height"), default = Dimension.Wrap),
        titleFont = int_(obj, "title_font") ?: 17,
        titleColor = str(obj, "title_color")?.takeIf { it.isNotBlank() },
        titleTextAlign = when (str(obj, "title_text_align")) {
            "center" -> TextNode.TextAlign.CENTER
            "right" -> TextNode.TextAlign.RIGHT
            else -> TextNode.TextAlign.LEFT
        },
        titleTextYAlign = when (str(obj, "title_text_y_align")) {
            "top" -> TextSlideNode.VerticalAlign.TOP
            "bottom" -> TextSlideNode.VerticalAlign.BOTTOM
            else -> TextSlideNode.VerticalAlign.CENTER
        },
        titleLine = int_(obj, "title_line") ?: 2,
        titleMargin = int_(obj, "title_margin") ?: 0,
        autoScrollTime = int_(obj, "auto_scrolltime")?.takeIf { it > 0 } ?: 1,
        transformDuration = int_(obj, "transformduration")?.takeIf { it > 0 } ?: 1,
        direction = str(obj, "direction") ?: "v",
    )

    /**
     * column and titlefont fall back to 4 and 13 when missing or not positive, while newstitlefont
     * becomes null in that case. showtitle defaults on, but shownewstitle is on only for exactly
     * 1.
     */
    fun parseTable(obj: JsonObject, layout: LayoutSpec): TableNode = TableNode(
        layout = layout,
        column = int_(obj, "column")?.takeIf { it > 0 } ?: 4,
        showTitle = (int_(obj, "showtitle") ?: 1) != 0,
        titleFont = int_(obj, "titlefont")?.takeIf { it > 0 } ?: 13,
        borderWidth = int_(obj, "borderwidth") ?: 0,
        borderColor = str(obj, "bordercolor")?.takeIf { it.isNotBlank() },
        titleMargin = EdgeInsets.parse(str(obj, "titlemargin")),
        iconMargin = EdgeInsets.parse(str(obj, "iconmargin")),
        showNewsTitle = int_(obj, "shownewstitle") == 1,
        newsTitleFont = float_(obj, "newstitlefont")?.takeIf { it > 0f },
        newsTitleMargin = EdgeInsets.parse(str(obj, "newstitlemargin")),
        newsTitleColor = str(obj, "newstitlecolor")?.takeIf { it.isNotBlank() } ?: "#000000",
    )

    /**
     * margin reads the same key that parseLayout already stored in layout.margin. For the duration
     * radius, -1 or a missing value gives 30 and any other integer, 0 included, is kept;
     * durationBackgroundAlpha stays null when absent.
     */
    fun parseVideo(obj: JsonObject, layout: LayoutSpec): VideoNode = VideoNode(
        layout = layout,
        margin = EdgeInsets.parse(str(obj, "margin")),
        showTitle = (int_(obj, "show_title") ?: 1) != 0,
        titleMargin = EdgeInsets.parse(str(obj, "title_margin")),
        titleFontSize = int_(obj, "title_font_size") ?: 18,
        titleColor = str(obj, "title_color")?.takeIf { it.isNotBlank() } ?: "#000000",
        showPlayButton = (int_(obj, "show_play_button") ?: 1) != 0,
        showDuration = (int_(obj, "show_duration") ?: 1) != 0,
        durationMargin = EdgeInsets.parse(str(obj, "duration_margin")),
        durationFontSize = int_(obj, "duration_font_size") ?: 12,
        durationColor = str(obj, "duration_color")?.takeIf { it.isNotBlank() } ?: "#000000",
        durationBackgroundColor = str(obj, "duration_background_color")?.takeIf { it.isNotBlank() },
        durationBackgroundAlpha = int_(obj, "duration_background_alpha"),
        durationBackgroundRadius = int_(obj, "duration_background_radius")?.takeIf { it != -1 } ?: 30,
        durationPosition = when (int_(obj, "duration_background_position")) {
            // Codes 1 to 4 pick a corner; any other value, including a missing one, also gives
            // BOTTOM_END.
            1 -> VideoNode.DurationPosition.TOP_START
            2 -> VideoNode.DurationPosition.TOP_END
            3 -> VideoNode.DurationPosition.BOTTOM_START
            4 -> VideoNode.DurationPosition.BOTTOM_END
            else -> VideoNode.DurationPosition.BOTTOM_END
        },
        durationOffsetX = int_(obj, "duration_background_lr_position") ?: 0,
        durationOffsetY = int_(obj, "duration_background_tb_position") ?: 0,
        timeFontSize = int_(obj, "time_font_size") ?: 12,
        timeColor = str(obj, "time_color")?.takeIf { it.isNotBlank() } ?: "#000000",
        commentFontSize = int_(obj, "comment_font_size") ?: 12,
        commentColor = str(obj, "comment_color")?.takeIf { it.isNotBlank() } ?: "#000000",
    )

    /**
     * titlePadding is 4 on each side only when title_padding is absent or null; str returns "" for
     * an empty string, so a present value, even an empty one, goes to EdgeInsets.parse. Card sizes
     * and spacing default to 0, title offsets to 16 and title background alpha to 80.
     */
    fun parseMicroSlide(obj: JsonObject, layout: LayoutSpec): MicroSlideNode = MicroSlideNode(
        layout = layout,
        padding = EdgeInsets.parse(str(obj, "padding")),
        titleColor = str(obj, "title_color")?.takeIf { it.isNotBlank() },
        titleFont = int_(obj, "title_font") ?: 18,
        titleX = float_(obj, "title_x") ?: 16f,
        titleY = float_(obj, "title_y") ?: 16f,
        titleBackgroundColor = str(obj, "title_background_color")?.takeIf { it.isNotBlank() },
        titleBackgroundAlpha = int_(obj, "title_background_alpha") ?: 80,
        titlePadding = str(obj, "title_padding")?.let { EdgeInsets.parse(it) } ?: EdgeInsets(4f, 4f, 4f, 4f),
        titleBackgroundRadius = float_(obj, "title_background_radius") ?: 0f,
        cardPadding = EdgeInsets.parse(str(obj, "card_padding")),
        cardRadius = float_(obj, "card_radius") ?: 0f,
        cardHeight = float_(obj, "card_height") ?: 0f,
        cardWidth = float_(obj, "card_width") ?: 0f,
        cardSpace = float_(obj, "card_space") ?: 0f,
    )

    // ---- 内部 primitives 解析辅助 ----
    fun str(obj: JsonObject, key: String): String? =
        (obj[key] as? JsonPrimitive)?.let { if (it !is JsonNull && (it.isString || it.content.isNotBlank())) it.content else null }

    /**
     * Strings and numbers are read alike: "12" and 12 give 12, while "12.5", true and JsonNull
     * give null because their content is not an integer.
     */
    fun int_(obj: JsonObject, key: String): Int? =
        (obj[key] as? JsonPrimitive)?.content?.toIntOrNull()

    /**
     * Same rules as int_ with Float parsing, so "1.5" and 1.5 both give 1.5f.
     */
    fun float_(obj: JsonObject, key: String): Float? =
        (obj[key] as? JsonPrimitive)?.content?.toFloatOrNull()
}
