/*
 * Builds the six components of one theme once, during construction, by calling open factory
 * methods that subclasses override to swap in their own parts. The getters then hand those same
 * instances out. The factories run from the init block before any subclass field is initialised,
 * so an override must not read its own class's fields. Field and getter names do not line up, so
 * go by each getter's body rather than its name.
 */
package com.video.master.function.edit.keytheme.theme

open class EffectProvider(private val themeId: Int, private val themeModel: ThemeModel) {

    private val subComponent: HeadComponent
    private val picComponent: FrameComponent
    private val videoComponent: OverlayComponent
    private val sizeComponent: PlainComponent
    private val textComponent: ThemeSubComponent
    private val extraComponent: DataListComponent

    /**
     * The order of these assignments is the order the factories are called in. Each field is set
     * exactly once and never replaced.
     */
    init {
        subComponent = createPicComponent()
        picComponent = createItemComponent()
        videoComponent = createVideoComponent()
        extraComponent = createExtraComponent()
        sizeComponent=createSizeComponent()
        textComponent=createSubComponent()
    }

    /**
     * Every default factory passes the same themeId and themeModel the provider was built with.
     */
    protected open fun createSubComponent(): ThemeSubComponent = ThemeSubComponent(themeId, themeModel)
    protected open fun createPicComponent(): HeadComponent = HeadComponent(themeId, themeModel)
    // Has no default; subclasses supply the item component.
    protected open fun createItemComponent(): FrameComponent {
        throw NullPointerException()
    }

    protected open fun createVideoComponent(): OverlayComponent = OverlayComponent(themeId, themeModel)
    protected open fun createSizeComponent(): PlainComponent = PlainComponent(themeId, themeModel)
    protected open fun createExtraComponent(): DataListComponent = DataListComponent(themeId, themeModel)


    init {
        listOf(subComponent, picComponent, videoComponent, extraComponent,  sizeComponent,textComponent)
    }

    /**
     * Getter to field mapping: getSubComponent returns textComponent, getPicComponent returns
     * subComponent, getVideoComponent returns picComponent (the FrameComponent) and
     * getTextComponent returns videoComponent (the OverlayComponent).
     */
    fun getSubComponent() = textComponent
    fun getPicComponent() = subComponent
    fun getThemeId() = themeId
    fun getThemeModel() = themeModel
    fun getVideoComponent(): FrameComponent = picComponent
    fun getTextComponent(): OverlayComponent = videoComponent
    fun getSizeComponent() = sizeComponent
    fun getExtraComponent() = extraComponent

}
