/*
 * Builds buttons, labels, images and rows in code and adds them to a RelativeLayout or
 * LinearLayout, sizing every length as a share of the screen height through convertPixelsToDp.
 * addRelativeView and addRowLayout record each new view's id in childViews. The slot presets in
 * applyRules read the last one or two recorded ids to place the next view below them, so views
 * must be added top to bottom in stacking order, and the row slots also need addAnchor to have run
 * first. Margins, gravity, clickability, default width and rules are kept in fields between calls,
 * and each addRelativeView call reseeds them from its arguments before any preset applies.
 * addLinearView fills a row made by addRowLayout and leaves childViews unchanged.
 */
package com.elsalin.mirrorwords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class ButtonFactory(base: Context) : ContextWrapper(base) {

    /**
     * Pixel height that convertPixelsToDp uses as the base for every size; it is read once when
     * the factory is built.
     */
    val screenHeight = resources.displayMetrics.heightPixels // Get height of phone screen

    /**
     * One entry per view placed by addRelativeView or addRowLayout, in insertion order; the last
     * entries are the BELOW targets for slot presets and for getLastChildId.
     */
    var childViews = ArrayList<ChildEntry>()
    /**
     * -100 marks that no anchor exists yet; after addAnchor it holds the id of the tiny top-center
     * view that row slots sit START_OF or END_OF.
     */
    private var anchorId = -100

    /**
     * Working margins in design units, written by addRelativeView and applyRules and scaled only
     * at layout time; 7.5 is the gap each half of a row keeps from the center anchor.
     */
    var topMargin = 0f
    var endMargin = 0f
    var startMargin = 0f

    /**
     * null or false leaves the view without a click listener; only true attaches one.
     */
    var clickable: Boolean? = null

    /**
     * Pairs a placed view's id with its check overlay, or null when no setting was given.
     */
    inner class ChildEntry(var viewId: Int?, var overlay: View?)

    /**
     * The body runs only the first time, so later calls, even with another parent, keep the first
     * anchor's id. Views placed START_OF the top-center anchor land left of the midline, and
     * END_OF lands right of it.
     */
    fun addAnchor(parent: RelativeLayout) {
        if(anchorId == -100) {
            val tview = TextView(this)
            // With screenHeight 1920, one unit scales to about 2.8, which toInt truncates to 2 px
            // square.
            val vparams = RelativeLayout.LayoutParams(convertPixelsToDp(1f).toInt(), convertPixelsToDp(1f).toInt())
            vparams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            vparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            tview.layoutParams = vparams
            tview.id = View.generateViewId()
            parent.addView(tview)
            anchorId = tview.id
        }
    }

    /**
     * Counter that hands out consecutive values in declaration order: typeText 0, typeImage 1,
     * then slots 2 through 9 from slotLeftRow to slotBottomAligned. Types and slots share one
     * sequence, so no two constants are equal.
     */
    var typeID = 0
    val typeText = typeID++
    val typeImage = typeID++

    val slotLeftRow      = typeID++
    val slotRightRow     = typeID++

    val slotCenter       = typeID++
    val slotBottom       = typeID++

    val slotLeftAligned  = typeID++
    val slotRightAligned = typeID++

    val slotCenterAligned= typeID++
    val slotBottomAligned= typeID++

    private var rules = arrayOf(intArrayOf(0,0),intArrayOf(0,0))
    /**
     * Text gravity and the two-pair rules array are carried between calls; rules stay all zero
     * unless a caller passes them or a slot preset fills them.
     */
    private var gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

    /**
     * Width in design units used when the caller gives neither width nor size; slot presets change
     * it to 130, 275 or 180.
     */
    private var defaultSize = 275f // default width

    /**
     * origRules is true only when the caller passed no positioning rules, and only then does the
     * slot choose its own pair; the margin, gravity and width presets apply either way. topMargin
     * is forced to 10 here, and addRelativeView restores a caller's value afterwards only if it is
     * nonzero.
     */
    private fun applyRules(slot: Int) {
        val origRules = rules.contentDeepEquals(  arrayOf(intArrayOf(0,0),intArrayOf(0,0))  )

        topMargin = 10f

        if(  slot == slotLeftRow || slot == slotRightRow || slot == slotLeftAligned || slot == slotRightAligned  ) {
            this.defaultSize = 130f
            if(slot == slotLeftRow) {
                endMargin = 7.5f
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                clickable = true
                // The left row slot goes left of the anchor and below the last recorded view, so
                // it needs at least one entry in childViews and a prior addAnchor.
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.START_OF,anchorId), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!) )
            }else if(slot == slotRightRow) {
                startMargin = 7.5f
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                clickable = true
                // size-2 skips the left half of the same row, recorded just before. With entries
                // [title, left], size-2 is title, so both halves sit side by side below it; adding
                // a right half with no left half first would place it below the entry two back.
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.END_OF,anchorId), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-2].viewId!!))
            }else if(slot == slotLeftAligned) {
                endMargin = 7.5f
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // The aligned variants keep the row placement, but they left-align text and drop
                // the click listener unless the caller passes clickable.
                clickable = false
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.START_OF,anchorId), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!) )
            }else if(slot == slotRightAligned) {
                startMargin = 7.5f
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                clickable = false
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.END_OF,anchorId), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-2].viewId!!))
            }
        }

        // Center slots take the full 275 width under the previous view; slotCenterAligned leaves
        // clickable as the caller passed it.
        if( slot == slotCenter || slot == slotCenterAligned ) {
            this.defaultSize = 275f
            if(slot == slotCenter) {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                clickable = true
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!))
            }else if(slot == slotCenterAligned) {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!))
            }
        }

        // Bottom slots narrow the width to 180 and otherwise mirror the center pair.
        if( slot == slotBottom || slot == slotBottomAligned ) {
            this.defaultSize = 180f
            if(slot == slotBottom) {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                clickable = true
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!))
            }else if(slot == slotBottomAligned) {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                if(origRules) rules = arrayOf(intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0), intArrayOf(RelativeLayout.BELOW,childViews[childViews.size-1].viewId!!))
            }
        }
    }

    fun addRelativeView(type: Int, parent: RelativeLayout, slot: Int = -100/*Slot*/, width: Int = -100, height: Int = -100, defaultSize: Float = 275f, fallbackSize: Float = 35f /*Default height*/, size: Float = -100f /*Sets height and width fully*/, startMargin: Float = 0f, topMargin: Float = 0f, endMargin: Float = 0f, bottomMargin: Float = 0f, paddingLeft: Float = 0f, paddingTop: Float = 0f, paddingRight: Float = 0f, paddingBottom: Float = 0f, rules: Array<IntArray>? = arrayOf(intArrayOf(0,0),intArrayOf(0,0)), backImg: String? = "button", backColor: String? = "", text: String? = "", textSize: Float = 18f, textColor: String? = "#117b96", gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, toggleSetting: Settings.BooleanSetting? = null, checkSetting: Settings.BooleanSetting? = null, clickable: Boolean? = null, onClick: () -> Unit): View {
        // Positional callers pass null for "not given": null gives the default.
        val rules = rules ?: arrayOf(intArrayOf(0,0),intArrayOf(0,0))
        val backImg = backImg ?: "button"
        val backColor = backColor ?: ""
        val text = text ?: ""
        val textColor = textColor ?: "#117b96"

        // Arguments seed the working fields first, so a view without a slot uses exactly what was
        // passed and nothing carries over from the previous call.
        this.defaultSize = defaultSize

        this.topMargin = topMargin
        this.endMargin = endMargin
        this.startMargin = startMargin

        this.gravity = gravity
        this.clickable = clickable

        // The inner arrays are copied by reference into a fresh two-slot field, so a single pair
        // leaves no pair of an earlier view behind. More than two pairs throws.
        this.rules = arrayOf(intArrayOf(0,0),intArrayOf(0,0))
        rules.copyInto(this.rules)

        // -100 means no slot. With a slot, the presets run, then any argument that differs from
        // its default wins again. For example, slotLeftRow with topMargin 20 ends with 20, but
        // passing 0 still yields the preset 10, because 0 equals the default.
        if(slot != -100) {
            applyRules(slot)

            if(defaultSize != 275f) this.defaultSize = defaultSize
            if(topMargin != 0f) this.topMargin = topMargin
            if(endMargin != 0f) this.endMargin = endMargin
            if(startMargin != 0f) this.startMargin = startMargin
            // Kotlin's infix or binds tighter than !=, so this compares against the combined
            // default gravity.
            if(gravity != Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL) this.gravity = gravity
            if(clickable != null) this.clickable = clickable
        }


        //TYPE OF VIEW TO ADD
        val view = if(type == typeText) TextView(this) else ImageView(this)
        //SIZE PREPARATIONS
        var w = if(width != -100) width else width
        // An explicit width or height, including WRAP_CONTENT or MATCH_PARENT, passes through
        // unscaled; only -100 falls back to a scaled default.
        var h = if(height != -100) height else height

        // size > 0 overrides width and height and gives a square. With screenHeight 1920 and no
        // width, the default 275 becomes about 770 px and the 35 fallback height about 98 px.
        if(size>0) w = convertPixelsToDp(size).toInt() else if (width == -100) w = convertPixelsToDp(this.defaultSize).toInt()

        if(size>0) h = convertPixelsToDp(size).toInt() else if (height == -100) h = convertPixelsToDp(fallbackSize).toInt()
        //APPLYING LAYOUT
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(w,h)
            if(this.startMargin != 0f) params.marginStart = convertPixelsToDp(this.startMargin).toInt()
            if(this.topMargin != 0f) params.topMargin = convertPixelsToDp(this.topMargin).toInt()
            if(this.endMargin != 0f) params.marginEnd = convertPixelsToDp(this.endMargin).toInt()
            if(bottomMargin != 0f) params.bottomMargin = convertPixelsToDp(bottomMargin).toInt()
            // Padding is applied in raw pixels, while margins are scaled.
            if(paddingLeft != 0f || paddingTop != 0f || paddingRight != 0f || paddingBottom != 0f ) view.setPadding(paddingLeft.toInt(), paddingTop.toInt(), paddingRight.toInt(), paddingBottom.toInt())

            // A pair whose second number is 0 is added as a verb-only rule; otherwise the second
            // number is the anchor view id.
            for(l in this.rules) {
                if(l[1] != 0) params.addRule(l[0],l[1]) else params.addRule(l[0])
            }
        view.layoutParams = params
        //APPLYING BACKGROUND
        if(backColor.isNotEmpty()){
            view.setBackgroundColor(Color.parseColor(backColor))
        }else
        if(backImg.isNotEmpty() && !(Regex("transp").matches(backImg))){
                if(Regex("button").matches(backImg)) {
                    view.setBackgroundResource(
                        R.drawable.buttons_back
                    )
                }else{
                    Glide.with(this)
                        .load("file:///android_asset/" + backImg)
                        .into(view as ImageView)
                }
             }
        //APPLYING TEXT
        if(!(Regex("").matches(text))) styleText(view as TextView, convertPixelsToDp(textSize), Color.parseColor(textColor), text, this.gravity)
        // Generates ID for item
        view.id = View.generateViewId()
        //CLICKABILITY
        if(this.clickable == true) view.setOnClickListener(object : DebouncedClickListener(){ override fun onDebouncedClick(v: View) { animatePress(v); onClick() } })
            // The id is set before adding, so the check overlay below can align to it; when
            // clickable is true, the debounced listener plays animatePress before onClick.
            parent.addView(view)
        //CHECK SETTINGS AND CHECKINESS
        if(toggleSetting == null && checkSetting == null) {
            // Plain views are recorded without an overlay; either setting adds a check image that
            // is recorded with them.
            childViews.add(ChildEntry(view.id, null))
        }else{
            val value: Float = 41f //Height of check

            val viewCheck = ImageView(this)

            // The check is 65.230995 by 41 units, pinned to the view's bottom-end corner; the
            // negative margins push it 3 and 11 units past that corner.
            val paramsI = RelativeLayout.LayoutParams(convertPixelsToDp(65.230995f).toInt(), convertPixelsToDp(value).toInt())
            paramsI.addRule(RelativeLayout.ALIGN_BOTTOM, view.id)
            paramsI.addRule(RelativeLayout.ALIGN_END,view.id)
            paramsI.bottomMargin = convertPixelsToDp(-3f).toInt()
            paramsI.rightMargin = convertPixelsToDp(-11f).toInt()

            viewCheck.layoutParams = paramsI
            viewCheck.setPadding(0,0,0,0)

            viewCheck.id = View.generateViewId()
            parent.addView(viewCheck)
            childViews.add(ChildEntry(view.id, viewCheck))


            // toggleSetting takes priority and makes the check tappable: each tap animates it,
            // flips the value and reloads checkyes.png or checkno.png to match. checkSetting shows
            // the value once with no listener, so its image does not follow later changes.
            if(toggleSetting != null) {
                Glide.with(this)
                    .load("file:///android_asset/drawables/" + if(toggleSetting.value) "checkyes.png" else "checkno.png")
                    .into(viewCheck)
                viewCheck.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        animatePress(v)
                        toggleSetting.value = !toggleSetting.value
                        Glide.with(this@ButtonFactory)
                            .load("file:///android_asset/drawables/" + if(toggleSetting.value) "checkyes.png" else "checkno.png")
                            .into(v as ImageView)
                    }
                })
            }else if(checkSetting != null) {
                Glide.with(this)
                    .load("file:///android_asset/drawables/" + if(checkSetting.value) "checkyes.png" else "checkno.png")
                    .into(viewCheck)
            }
        }
    return view
    }

    /**
     * Sizes the row as addRelativeView does, with defaults of 275 by 35 units, and applies the
     * rules as given with no slot presets. Recording it in childViews lets the next slot view
     * place itself below the row.
     */
    fun addRowLayout(parentRL: RelativeLayout, width: Int = -100, height: Int = -100, defaultW: Float = 275f, defaultH: Float = 35f, size: Float = -100f, startMargin: Float = 0f, topMargin: Float = 0f, endMargin: Float = 0f, bottomMargin: Float = 0f, rules: Array<IntArray> = arrayOf(intArrayOf(0,0),intArrayOf(0,0))): LinearLayout {
        val linLayout = LinearLayout(this)

        //w and h of new view
        var w = if(width != -100) width else width
        var h = if(height != -100) height else height

        if(size>0) w = convertPixelsToDp(size).toInt() else if (width == -100) w = convertPixelsToDp(defaultW).toInt()
        if(size>0) h = convertPixelsToDp(size).toInt() else if (height == -100) h = convertPixelsToDp(defaultH).toInt()

        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(w,h)

        if(startMargin != 0f) params.marginStart = convertPixelsToDp(startMargin).toInt()
        if(topMargin != 0f) params.topMargin = convertPixelsToDp(topMargin).toInt()
        if(endMargin != 0f) params.marginEnd = convertPixelsToDp(endMargin).toInt()
        if(bottomMargin != 0f) params.bottomMargin = convertPixelsToDp(bottomMargin).toInt()

        for(l in rules) {
            if(l[1] != 0) params.addRule(l[0],l[1]) else params.addRule(l[0])
        }
        linLayout.layoutParams = params
        linLayout.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        linLayout.id = View.generateViewId()
        parentRL.addView(linLayout)

        childViews.add(ChildEntry(linLayout.id, null))
        return linLayout
    }

    /**
     * Uses the same sizing, background and text handling as addRelativeView but with LinearLayout
     * params and no rules, slots, settings or childViews entry, so slot placement is unaffected.
     * Gravity and clickable come straight from the arguments and leave the shared fields
     * untouched.
     */
    fun addLinearView(type: Int, parentLL: LinearLayout, width: Int = -100, height: Int = -100, defaultW: Float = 275f, defaultH: Float = 35f, size: Float = -100f /*Sets height and width fully*/, startMargin: Float = 0f, topMargin: Float = 0f, endMargin: Float = 0f, bottomMargin: Float = 0f, backImg: String = "button", backColor: String? = "", text: String? = "", textSize: Float = 18f, textColor: String? = "#117b96", gravity: Int = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, clickable: Boolean? = null, onClick: () -> Unit): View {
        // Positional callers pass null for "not given": null gives the default.
        val backColor = backColor ?: ""
        val text = text ?: ""
        val textColor = textColor ?: "#117b96"
        //w and h of new view
        var w = if(width != -100) width else width
        var h = if(height != -100) height else height

        if(size>0) w = convertPixelsToDp(size).toInt() else if (width == -100) w = convertPixelsToDp(defaultW).toInt()
        if(size>0) h = convertPixelsToDp(size).toInt() else if (height == -100) h = convertPixelsToDp(defaultH).toInt()
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(w,h)
        val view = if(type == typeText) TextView(this) else ImageView(this)

        if(startMargin != 0f) params.marginStart = convertPixelsToDp(startMargin).toInt()
        if(topMargin != 0f) params.topMargin = convertPixelsToDp(topMargin).toInt()
        if(endMargin != 0f) params.marginEnd = convertPixelsToDp(endMargin).toInt()
        if(bottomMargin != 0f) params.bottomMargin = convertPixelsToDp(bottomMargin).toInt()


        view.layoutParams = params
        if(backColor.isNotEmpty()){
            view.setBackgroundColor(Color.parseColor(backColor))
        }else
        if(backImg.isNotEmpty() && !(Regex("transp").matches(backImg))){
            if(Regex("button").matches(backImg)) {
                view.setBackgroundResource(
                    R.drawable.buttons_back
                )
            }else{
                Glide.with(this)
                    .load("file:///android_asset/" + backImg)
                    .into(view as ImageView)
            }
        }
        if(!(Regex("").matches(text))) styleText(view as TextView, convertPixelsToDp(textSize), Color.parseColor(textColor), text, gravity)
        // Generates ID for item
        view.id = View.generateViewId()
        //CLICKABILITY
        if(clickable == true) view.setOnClickListener(object : DebouncedClickListener(){ override fun onDebouncedClick(v: View) { animatePress(v); onClick() } })
        parentLL.addView(view)
    return view
    }

    /**
     * Builds a centered row of text, a 25-unit square asset image and more text at text size 22.
     * Without targetId the row sits at the parent's top with a 35-unit margin, and with one it
     * sits below that view with 5. Any negative offset, including the -100 default, picks those
     * margins; 0 or more is used as given.
     */
    fun addLabeledRow(viewsLayout: RelativeLayout, targetId: Int = -100, firstText: String, emoji: String, secondText: String, offset: Float = -100f ): LinearLayout {
        val rules: Array<IntArray>
        val topOffset: Float
        if (targetId == -100){
            rules = arrayOf(intArrayOf(RelativeLayout.ALIGN_PARENT_TOP, 0),intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0))
            topOffset = if(offset < 0) 35f else offset
        } else {
            rules = arrayOf(intArrayOf(RelativeLayout.BELOW, targetId),intArrayOf(RelativeLayout.CENTER_HORIZONTAL,0))
            topOffset = if(offset < 0) 5f else offset
        }
        val penca = addRowLayout(viewsLayout, width = LinearLayout.LayoutParams.WRAP_CONTENT, height = LinearLayout.LayoutParams.WRAP_CONTENT, topMargin = topOffset, rules = rules)
            // clickable stays null, so these empty onClick lambdas are never attached.
            addLinearView(typeText, penca, width = LinearLayout.LayoutParams.WRAP_CONTENT, height = LinearLayout.LayoutParams.WRAP_CONTENT, backImg = "transp", text = firstText, textSize = 22f, onClick = { })
            addLinearView(typeImage, penca, size = 25f, backImg = emoji, onClick = { })
            addLinearView(typeText, penca, width = LinearLayout.LayoutParams.WRAP_CONTENT, height = LinearLayout.LayoutParams.WRAP_CONTENT, backImg = "transp", text = secondText, textSize = 22f, onClick = { })
        return penca
    }

    /**
     * Loads an asset image with a 300 ms crossfade, skipping Glide's memory cache while keeping
     * its automatic disk cache.
     */
    fun loadImage(v: ImageView, imageName: String) { Glide.with(this).load("file:///android_asset/" + imageName).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true)).transition(DrawableTransitionOptions.withCrossFade(300)).into(v) }

    // Getters ----------
    fun getLastChildId(): Int {
        // Throws when childViews is empty or the last entry's id is null.
        return childViews[childViews.size-1].viewId!!
    }

    // Adding animation after pressing item from layout ---
    private fun animatePress(view: View) {
        // The press jumps to 0.75 scale at once, then snaps back to 1 after 50 ms, with no tween
        // between.
        view.clearAnimation() // Cleans animation from current view
        val animationSet = AnimatorSet()
        val shrinkAnimation = AnimatorSet()
        val growAnimation = AnimatorSet()

        shrinkAnimation.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 0.75f),
            ObjectAnimator.ofFloat(view, "scaleY", 0.75f)
        )
        shrinkAnimation.duration = 0

        growAnimation.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 1f),
            ObjectAnimator.ofFloat(view, "scaleY", 1f)
        )
        growAnimation.duration = 0
        growAnimation.startDelay = 50

        animationSet.playSequentially(shrinkAnimation, growAnimation)
        animationSet.start()
    }


    // Styling text for texts --------

    private fun styleText( view: TextView, size: Float, textColor: Int, textMsg: String, textGravity: Int) {
        // Size is in pixels because callers have already scaled it with convertPixelsToDp.
        val typeFace = Typeface.create("sans-serif", Typeface.NORMAL)

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        view.text = textMsg
        view.setAllCaps(false)
        view.setTextColor(textColor)
        view.gravity = textGravity
        view.typeface = typeFace
    }


    // Conversion from default height size to actual phone height size ------
    private fun convertPixelsToDp(scale: Float): Float {
        // The result scales with screen height, not density. With screenHeight 2400, an input of
        // 100 becomes about 350 before callers truncate it with toInt.
        val dpAsPixels = scale * 0.001458333f * (screenHeight)
        return dpAsPixels
    }
}
