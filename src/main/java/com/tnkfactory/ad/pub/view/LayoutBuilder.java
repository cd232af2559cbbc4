/*
 * Builds an Android view tree from a JSON layout description and wraps the result in an
 * AdViewController. build creates one LayoutBuilder per layout and calls createView on the root
 * object. createView picks a widget by the node's type key and recurses into child arrays and page
 * templates. For each node, applyCommonAttributes computes RelativeLayout params, an integer id,
 * padding, outline and background, and records the view in the alignment, URL and description
 * collections. Text-bearing widgets then go through applyText. Integer ids come from a shared
 * name-to-int map, so a node can refer to a sibling by name before that sibling is created. The
 * collections only become complete once the whole tree is built, and then they are handed to the
 * controller.
 */
package com.tnkfactory.ad.pub.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdCheckView;
import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.AdViewController;
import com.tnkfactory.ad.pub.ExtraView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-layout build state. Every map and set accumulates across all createView calls of one build,
 * so an instance should not be reused for a second layout.
 */
public class LayoutBuilder {

    /**
     * Source objects given at construction. overlayObject is added once inside one specific
     * container, and pageItems supplies per-page data for page templates.
     */
    public JSONObject rootObject = null;
    public JSONObject overlayObject = null;
    public JSONArray pageItems = null;

    /**
     * Maps each string id, including "_index" suffixed ids inside page lists, to the integer id
     * that is set on the view and used in relative-position rules.
     */
    public Map<String, Integer> viewIds = new HashMap<>();
    /**
     * Starts at 1 because a rule value of 0 means "no anchor" to RelativeLayout, so every issued
     * id stays usable as an anchor.
     */
    public int nextId = 1;

    /**
     * Alignment groups filled by applyCommonAttributes according to the node's group key. A view
     * goes into at most one group, and views with no recognized group go into none.
     */
    public Set<View> centerViews = new HashSet<>();
    public Set<View> topViews = new HashSet<>();
    public Set<View> taggedViews = new HashSet<>();
    public Set<View> bottomViews = new HashSet<>();
    public Set<View> leftViews = new HashSet<>();

    /**
     * Both maps are keyed by the view's real (possibly suffixed) id. Entries are only added for
     * nodes that carry a non-empty value.
     */
    public Map<String, String> descriptions = new HashMap<>();
    public Map<String, String> urls = new HashMap<>();
    /**
     * Timed events collected from event nodes, which produce no view.
     */
    public Set<AdResult> events = new HashSet<>();

    /**
     * Only stores the three JSON sources. All other state starts empty and is filled while
     * createView walks the tree.
     */
    public LayoutBuilder(JSONObject root, JSONObject overlayRoot, JSONArray items, boolean needsSetup) {
        this.rootObject = root;
        this.overlayObject = overlayRoot;
        this.pageItems = items;
    }

    /**
     * Lazily assigns integer ids. The first lookup of a name reserves the next number, so a
     * forward reference (a rule anchored to a view not yet built) gets the same id that view later
     * receives through setId. Example: idFor("a") gives 1, idFor("b") gives 2, idFor("a") gives 1
     * again, and nextId is now 3.
     */
    public final int idFor(String id) {
        Integer resId = viewIds.get(id);
        if (resId == null) {
            viewIds.put(id, nextId);
            resId = nextId++;
        }
        return resId;
    }

    /**
     * Turns a comma-separated rule list into RelativeLayout verb rules. The checks run in a fixed
     * order: a "c" prefix wins first, then a "v" or "h" suffix, then the t/l/r/b prefixes. For
     * example, "top" becomes ALIGN_PARENT_TOP and "xh" becomes CENTER_HORIZONTAL. Tokens matching
     * none of these are skipped.
     */
    public final void applyRules(String rules, RelativeLayout.LayoutParams lp) {
        // The guard matters because splitting an empty string still yields one empty token.
        if (rules.length() > 0) {
            // Tokens are matched exactly as split, with no trimming.
            String[] aligns = rules.split(",");
            for (String a : aligns) {
                int id = 0;
                if (a.startsWith("c")) {
                    id = RelativeLayout.CENTER_IN_PARENT;
                } else if (a.endsWith("v")) {
                    id = RelativeLayout.CENTER_VERTICAL;
                } else if (a.endsWith("h")) {
                    id = RelativeLayout.CENTER_HORIZONTAL;
                } else if (a.startsWith("t")) {
                    id = RelativeLayout.ALIGN_PARENT_TOP;
                } else if (a.startsWith("l")) {
                    id = RelativeLayout.ALIGN_PARENT_LEFT;
                } else if (a.startsWith("r")) {
                    id = RelativeLayout.ALIGN_PARENT_RIGHT;
                } else if (a.startsWith("b")) {
                    id = RelativeLayout.ALIGN_PARENT_BOTTOM;
                } else {
                    continue;
                }
                lp.addRule(id);
            }
        }
    }

    /**
     * Sizes, positions, identifies and styles a view from its JSON node, and registers it in the
     * builder's groups and maps. It returns the unsuffixed id, which callers use as the text key
     * in applyText and to detect the container that hosts the overlay.
     */
    public final String applyCommonAttributes(View view, int parentWidth, int parentHeight, JSONObject json, int idx) {
        RelativeLayout.LayoutParams lp;
        Context ctx = view.getContext();

        // A negative result, including the -1 default when the key is absent, selects plain
        // width/height sizing. Any non-negative value selects aspect-ratio sizing.
        float aspectRatio = (float) json.optDouble(StringDecryptor.decrypt("d479159fe6"), -1);
        if (aspectRatio < 0) {
            // no aspect ratio
            float width = ViewUtils.parseDimension(ctx, parentWidth, json.optString(StringDecryptor.decrypt("d1710582e1"), "100"));
            float height = ViewUtils.parseDimension(ctx, parentHeight, json.optString(StringDecryptor.decrypt("ce7d0891e145"), "100"));
            // Fractional dimensions are truncated by the int casts.
            lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        } else {
            // aspect ratio
            float width = ViewUtils.parseDimension(ctx, parentWidth, json.optString(StringDecryptor.decrypt("d1710582e1"), "-1"));
            // Aspect-ratio sizing. A positive width wins and height is derived from it. Otherwise
            // height is used, falling back to the full parent height. The result is then shrunk to
            // fit the parent. Example: parent 400x300, ratio 2, no usable width or height gives
            // height 300 and width 600; since 600 exceeds 400, the size becomes 400x200.
            float height = ViewUtils.parseDimension(ctx, parentHeight, json.optString(StringDecryptor.decrypt("ce7d0891e145"), "-1"));
            // 1st : check width
            if (width > 0) {
                // set height
                height = width / aspectRatio;
            } else {
                // Written as a negated comparison so that a NaN height also falls back to
                // parentHeight.
                if (!(height > 0)) {
                    height = parentHeight;
                }
                // set width
                width = height * aspectRatio;
            }
            // 2nd : check width
            if (width > parentWidth) {
                // set height
                height = parentWidth / aspectRatio;
                // When width overflows, height is derived from the parent width, which keeps the
                // ratio. Only one of the two clamps runs.
                width = parentWidth;
            } else {
                // check height
                if (height > parentHeight) {
                    // set width
                    width = parentHeight * aspectRatio;
                    height = parentHeight;
                }
            }
            lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        }

        String jsonValue = json.optString(StringDecryptor.decrypt("c7740891e7"));
        // The rule string is applied before the anchor rules below, and both sets of rules
        // accumulate on the same params.
        applyRules(jsonValue, lp);

        // Inside a page list the sibling ids carry the index suffix, as set below.
        String suffix = (idx > -1) ? "_" + idx : "";
        // Each anchor name is resolved through idFor. The referenced view may be created later and
        // will receive the same id then.
        jsonValue = json.optString(StringDecryptor.decrypt("c47d0d99fe"));
        if (jsonValue.length() > 0) {
            lp.addRule(RelativeLayout.BELOW, idFor(jsonValue + suffix));
        }

        jsonValue = json.optString(StringDecryptor.decrypt("c77a0e80ec"));
        if (jsonValue.length() > 0) {
            lp.addRule(RelativeLayout.ABOVE, idFor(jsonValue + suffix));
        }

        jsonValue = json.optString(StringDecryptor.decrypt("ca7d0782d65e97"));
        if (jsonValue.length() > 0) {
            lp.addRule(RelativeLayout.LEFT_OF, idFor(jsonValue + suffix));
        }

        jsonValue = json.optString(StringDecryptor.decrypt("d471069efd6e9e6d"));
        if (jsonValue.length() > 0) {
            lp.addRule(RelativeLayout.RIGHT_OF, idFor(jsonValue + suffix));
        }

        jsonValue = json.optString(StringDecryptor.decrypt("cb791391e05f"));
        if (jsonValue.length() > 0) {
            // The four values are assigned in the order left, top, right, bottom.
            int[] sizes = ViewUtils.parseFourValues(ctx, parentWidth, parentHeight, jsonValue);
            lp.leftMargin = sizes[0];
            lp.topMargin = sizes[1];
            lp.rightMargin = sizes[2];
            lp.bottomMargin = sizes[3];
        } else {
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
        }
        // The params are installed before the id, padding and background steps. createView reads
        // the width and height back from the view afterwards.
        view.setLayoutParams(lp);

        // Nodes without an explicit id get a generated "ID"-prefixed name from the view's hash
        // code, so every view still receives an integer id.
        String viewId = json.optString(StringDecryptor.decrypt("cf7c"));
        if (viewId.length() == 0) {
            viewId = "ID" + view.hashCode();
        }
        String realId = viewId;
        // Inside a page list the id gets the "_index" suffix, and the view is tagged with the
        // one-based page number. For example, idx 0 gives tag "1". The tag is replaced later if
        // the node joins the tagged group.
        if (idx > -1) {
            realId = viewId + "_" + idx;
            view.setTag(String.valueOf(idx+1));
        }
        view.setId(idFor(realId));

        jsonValue = json.optString(StringDecryptor.decrypt("d6790592e05f96"));
        if (jsonValue.length() > 0) {
            // Padding values are parsed with the same four-value order as the margins: left, top,
            // right, bottom.
            int[] sizes = ViewUtils.parseFourValues(view.getContext(), parentWidth, parentHeight, jsonValue);
            view.setPadding(sizes[0], sizes[1], sizes[2], sizes[3]);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        // round clip outline
        jsonValue = json.optString(StringDecryptor.decrypt("c5740886d6439e7efd7b"));
        if (jsonValue.length() > 0) {
            // The radius is resolved against parentWidth, like the other single dimensions in this
            // method.
            int rad = (int)ViewUtils.parseDimension(view.getContext(), parentWidth, jsonValue);
            RoundCornerOutline clipProvider = new RoundCornerOutline(rad);
            view.setOutlineProvider(clipProvider);
        }

        // parse background
        jsonValue = json.optString(StringDecryptor.decrypt("c47f3e95e65d9e79"));
        // When no background is given, rating bars get opaque white and every other view gets
        // fully transparent white.
        int defaultBgColor = (view instanceof RatingBar) ? 0xffffffff : 0x00ffffff;
        if (jsonValue.length() > 0) {
            // The background value is a comma list whose part count selects the style: three or
            // more parts make a gradient (orientation token, start colour, end colour), two make
            // normal/pressed colours, and one makes a solid colour.
            int startColor = -1;
            int endColor = -1;
            int vertical = 1;

            float roundRad = -1;
            // Corner radius stays -1 unless given. Only a positive value enables rounded corners.
            String s = json.optString(StringDecryptor.decrypt("c47f3e84e6449f6f"));
            if (s.length() > 0) {
                roundRad = ViewUtils.parseDimension(view.getContext(), parentWidth, s);
            }

            // The stroke is given as "color,width". A stroke is drawn only when the colour is
            // non-zero and the width is positive, so a zero colour disables it even when a width
            // is present.
            s = json.optString(StringDecryptor.decrypt("c47f3e85fd439e60f6"));
            // parse stroke
            int borderColor = 0;
            float borderWidth = -1;
            if (s.length() > 0) {
                String[] infos = s.split(",");
                if (infos.length > 0) {
                    borderColor = (int) ViewUtils.parseLong(infos[0]);
                }
                if (infos.length > 1) {
                    borderWidth = ViewUtils.parseDimension(view.getContext(), parentWidth, infos[1]);
                }
            }

            String[] infos = jsonValue.split(",");
            if (infos.length > 2) {
                startColor = (int) ViewUtils.parseLong(infos[1]);
                endColor = (int) ViewUtils.parseLong(infos[2]);

                // Any orientation token starting with "h" selects a horizontal gradient (0). Every
                // other token, including an empty one, selects vertical (1).
                vertical = !infos[0].startsWith("h") ? 1 : 0;
                GradientDrawable shape = null;
                // Both branches build the same gradient. The first one also applies the corner
                // radius and stroke when they are usable.
                if (roundRad > 0 || (borderColor != 0 && borderWidth > 0)) {
                    shape = ShapeUtils.createShape(vertical, startColor, endColor);
                    if (roundRad > 0) {
                        shape.setCornerRadius(roundRad);
                    }
                    if (borderWidth > 0 && borderColor != 0) {
                        shape.setStroke((int) borderWidth, borderColor);
                    }
                } else {
                    // no need ShapeDrawable
                    shape = ShapeUtils.createShape(vertical, startColor, endColor);
                }
                view.setBackground(shape);
            } else {
                if (infos.length > 1) {
                    // check need ShapeDrawable
                    if (roundRad > 0 || (borderColor != 0 && borderWidth > 0)) {
                        // With rounding or a stroke, the normal/pressed pair becomes a colour
                        // state list on a shape, so the corners and border also apply in the
                        // pressed state.
                        ColorStateList bgColors = ViewUtils.createPressedColorList(infos[0], infos[1]);
                        ShapeUtils.ShapeDrawable shape = new ShapeUtils.ShapeDrawable();
                        if (roundRad > 0) {
                            shape.setCornerRadius(roundRad);
                        }
                        shape.setColor(bgColors);
                        if (borderWidth > 0 && borderColor != 0) {
                            shape.setStroke((int) borderWidth, borderColor);
                        }
                        view.setBackground(shape);
                    } else {
                        // no need ShapeDrawable
                        StateListDrawable selectableBackground = new StateListDrawable();
                        // The pressed state must be added before the empty default state.
                        // StateListDrawable uses the first matching entry, and an empty state set
                        // matches every state.
                        selectableBackground.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable((int) ViewUtils.parseLong(infos[1])));
                        selectableBackground.addState(new int[] {}, new ColorDrawable((int) ViewUtils.parseLong(infos[0])));
                        view.setBackground(selectableBackground);
                    }
                } else {
                    // A single colour becomes a plain background colour unless rounding or a
                    // stroke requires a shape drawable.
                    startColor = (int) ViewUtils.parseLong(infos[0]);
                    // check need ShapeDrawable
                    if (roundRad > 0 || (borderColor != 0 && borderWidth > 0)) {
                        ShapeUtils.ShapeDrawable shape = new ShapeUtils.ShapeDrawable();
                        if (roundRad > 0) {
                            shape.setCornerRadius(roundRad);
                        }
                        shape.setColor(startColor);
                        if (borderWidth > 0 && borderColor != 0) {
                            shape.setStroke((int) borderWidth, borderColor);
                        }
                        view.setBackground(shape);
                    } else {
                        // no need ShapeDrawable
                        view.setBackgroundColor(startColor);
                    }
                }
            }
        } else {
            view.setBackgroundColor(defaultBgColor);
        }

        jsonValue = json.optString(StringDecryptor.decrypt("c47f3e90fb5e9c"));
        if (jsonValue.length() > 0) {
            // URLs are trimmed and stored under the real id, so each page of a list gets its own
            // entry.
            urls.put(realId, jsonValue.trim());
        }

        // apply visibility (initial invisible)
        boolean isVisible = json.optBoolean(StringDecryptor.decrypt("d071129feb5d94"), true);
        if (!isVisible) {
            view.setVisibility(View.INVISIBLE);
        }

        jsonValue = json.optString(StringDecryptor.decrypt("c776089be8459864fd"));
        if (jsonValue.length() > 0) {
            descriptions.put(realId, jsonValue);
        }

        Set<View> targetGroup = null;
        // Selects the alignment group by exact match against five group names. The fifth name
        // additionally needs a non-empty event tag, and without one the view joins no group.
        String alignGroup = json.optString(StringDecryptor.decrypt("c77b159fe65f"));
        if (StringDecryptor.decrypt("c5740e85ec").equals(alignGroup)) {
            targetGroup = topViews;
        } else if (StringDecryptor.decrypt("c5740895e2").equals(alignGroup)) {
            targetGroup = centerViews;
        } else if (StringDecryptor.decrypt("c3600882").equals(alignGroup)) {
            targetGroup = leftViews;
        } else if (StringDecryptor.decrypt("ca770699").equals(alignGroup)) {
            targetGroup = bottomViews;
        } else if (StringDecryptor.decrypt("d5700e81").equals(alignGroup)) {
            String eventTag = json.optString(StringDecryptor.decrypt("d2791391ec45"));
            if (eventTag.length() > 0) {
                // The tag replaces the page-number tag set above. The page index is appended with
                // no separator, so tag "x" at index 2 becomes "x2".
                view.setTag(idx > -1 ? (eventTag + idx) : eventTag);
                targetGroup = taggedViews;
            } else {
                return viewId;
            }
        } else {
            // Views with an unknown or empty group value are not added to any set, but their id,
            // URL and description are still recorded.
            return viewId;
        }
        targetGroup.add(view);

        return viewId;
    }

    /**
     * Sets the label, colour, size, style, line mode and gravity of a text-bearing view. The key
     * is the view's unsuffixed id: four reserved ids take their labels from SdkConfig, and
     * page-list views take their text from the page item field of the same name.
     */
    @SuppressLint("WrongConstant")
    public final void applyText(String key, TextView txt, JSONObject json, int idx) {
        String text = null;
        // Only the language code is used, not the country, when looking up localized text.
        String langDefault = Locale.getDefault().getLanguage();

        // default button label from config
        if (StringDecryptor.decrypt("c07b0d99fa54").equals(key)) {
            text = SdkConfig.instance().getCloseButtonLabel();
        } else if (StringDecryptor.decrypt("c07d199ffd").equals(key)) {
            text = SdkConfig.instance().getExitButtonLabel();
        } else if (StringDecryptor.decrypt("c06c0882e554").equals(key)) {
            text = SdkConfig.instance().getFrameTitle();
        } else if (StringDecryptor.decrypt("c0790282e05e9f").equals(key)) {
            text = SdkConfig.instance().getActionButtonLabel();
        }
        // Also reached when a reserved id's SdkConfig label is null, so the JSON text acts as the
        // fallback.
        if (text == null) {
            // plain text or a language mapping
            Object obj = json.opt(StringDecryptor.decrypt("d27d1982"));
            if (obj instanceof String) {
                text = (String) obj;
            } else if (obj instanceof JSONObject) {
                JSONObject langText = (JSONObject) obj;
                // For a language map, the current language is tried first and then the "*" entry.
                // If both are missing the text ends up empty.
                text = langText.optString(langDefault);
                if (!(text.length() > 0)) {
                    text = langText.optString("*");
                }
            } else {
                text = "";
            }
        }
        if (text.length() > 0) {
            txt.setText(text);
        } else {
            // Empty text clears the label by setting null instead of an empty string.
            txt.setText(null);
        }

        // special behavior for toggle
        if (txt instanceof ToggleButton) {
            ToggleButton tb = (ToggleButton) txt;
            // With null on/off labels, ToggleButton keeps the label set above rather than swapping
            // it when the checked state changes.
            tb.setTextOn(null);
            tb.setTextOff(null);
        }

        // The text colour is given as "normal[,pressed]". A single value is used for both states.
        String str = json.optString(StringDecryptor.decrypt("d27d1982d6529e67fc6d"));
        if (str.length() > 0) {
            String[] infos = str.split(",");
            String normalColor = infos[0];
            String pressedColor = normalColor;
            if (infos.length >= 2) {
                // color changed when pressed
                pressedColor = infos[1];
            }

            txt.setTextColor(ViewUtils.createPressedColorList(normalColor, pressedColor));
        }

        // px, dp, sp, default dp
        int unit = TypedValue.COMPLEX_UNIT_DIP;
        str = json.optString(StringDecryptor.decrypt("d27d1982d6429871f6"));
        if (str.length() > 0) {
            if (str.endsWith("dp")) {
                str = str.substring(0, str.length() - 2);
                unit = TypedValue.COMPLEX_UNIT_DIP;
            } else if (str.endsWith("sp")) {
                str = str.substring(0, str.length() - 2);
                unit = TypedValue.COMPLEX_UNIT_SP;
            } else if (str.endsWith("px")) {
                str = str.substring(0, str.length() - 2);
                unit = TypedValue.COMPLEX_UNIT_PX;
            }
            // The remaining number must be an integer. A value such as "12.5" makes
            // Integer.parseInt throw NumberFormatException out of this method.
            txt.setTextSize(unit, Integer.parseInt(str));
        }

        // font bold, italic
        str = json.optString(StringDecryptor.decrypt("d27d1982d645887bf6"));
        if (str.length() > 0) {
            int style = Typeface.NORMAL;
            // Flags are detected anywhere in the string. "bi" gives BOLD combined with ITALIC, and
            // "i" alone gives ITALIC.
            if (str.contains("b")) { style = Typeface.BOLD; }
            if (str.contains("i")) { style |= Typeface.ITALIC; }
            txt.setTypeface(null, style);
        }
        boolean isSingleLine = json.optBoolean(StringDecryptor.decrypt("d5710f91e554ae67fa7161"), false);
        // Single-line mode is always set, defaulting to false, so multi-line text is the normal
        // case.
        txt.setSingleLine(isSingleLine);

        // The gravity is a raw Gravity bit value, defaulting to CENTER.
        txt.setGravity(json.optInt(StringDecryptor.decrypt("c16a0080e04588"), android.view.Gravity.CENTER));

        // special use for page list
        if (idx > -1 && pageItems != null) {
            String value = pageItems.optJSONObject(idx).optString(key);
            txt.setText(value);
        }
    }

    /**
     * Recursively builds one node and its children. It returns null for a null or empty node, an
     * unrecognized type, an event node, a pager inside a page list, or a container whose size
     * cannot be resolved. Callers skip null results.
     */
    public final View createView(Context context, int parentWidth, int parentHeight, JSONObject json, int idx) {
        if (json == null || json.length() == 0) {
            return null;
        }
        View view = null;
        String viewType = json.optString(StringDecryptor.decrypt("d2611193"));

        if (StringDecryptor.decrypt("ca791899fc45").equals(viewType)) {
            RelativeLayout layout = new RelativeLayout(context);
            view = layout;

            String viewId = applyCommonAttributes(layout, parentWidth, parentHeight, json, idx);

            // Children are measured against this layout's own size unless it is MATCH_PARENT.
            // WRAP_CONTENT stays negative, which triggers the error below when children are
            // present.
            if (layout.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                parentWidth = layout.getLayoutParams().width;
            }
            if (layout.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                parentHeight = layout.getLayoutParams().height;
            }
            // Padding is subtracted only from positive sizes. For example, width 300 with 10
            // padding on each side gives children 280.
            if (parentWidth > 0) {
                parentWidth -= (layout.getPaddingLeft() + layout.getPaddingRight());
            }
            if (parentHeight > 0) {
                parentHeight -= (layout.getPaddingTop() + layout.getPaddingBottom());
            }

            JSONArray array = json.optJSONArray(StringDecryptor.decrypt("c570089aed"));
            if (array != null) {
                // A container with children but an unresolved size is dropped entirely and logged.
                if (parentWidth < 0 || parentHeight < 0) {
                    Logger.e("error #9001 : " + parentWidth + "," + parentHeight);
                    return null;
                }

                // add children
                for (int i = 0; i < array.length(); i++) {
                    // Children inherit the same page index, so every id inside one page carries
                    // the same suffix and anchors resolve within that page.
                    View v = createView(context, parentWidth, parentHeight, array.optJSONObject(i), idx);
                    if (v != null) {
                        layout.addView(v);
                    }
                }
            }

            // The overlay goes only into the container whose id equals this specific name, and
            // only outside page lists. It is added after all children, so it is drawn on top of
            // them.
            if (StringDecryptor.decrypt("c5770f82ec5f85").equals(viewId) && overlayObject != null) {
                if (idx == -1) {
                    View v = createView(context, parentWidth, parentHeight, overlayObject, idx);
                    if (v != null) {
                        layout.addView(v);
                    }
                }
            }
        } else if (StringDecryptor.decrypt("cf750091ec").equals(viewType)) {
            ImageView iv = new ImageView(context);
            applyCommonAttributes(iv, parentWidth, parentHeight, json, idx);
            view = iv;

            // Values 0 to 7 follow the ImageView.ScaleType declaration order. Any other value
            // leaves the ImageView's own default.
            int scaleType = json.optInt(StringDecryptor.decrypt("d57b009aec"), 6); // ImageView.ScaleType.CENTER_CROP.ordinal()
            switch (scaleType) {
                case 0: iv.setScaleType(ImageView.ScaleType.MATRIX); break;
                case 1: iv.setScaleType(ImageView.ScaleType.FIT_XY); break;
                case 2: iv.setScaleType(ImageView.ScaleType.FIT_START); break;
                case 3: iv.setScaleType(ImageView.ScaleType.FIT_CENTER); break;
                case 4: iv.setScaleType(ImageView.ScaleType.FIT_END); break;
                case 5: iv.setScaleType(ImageView.ScaleType.CENTER); break;
                case 6: iv.setScaleType(ImageView.ScaleType.CENTER_CROP); break;
                case 7: iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE); break;
            }
        } else if (StringDecryptor.decrypt("d27d1982").equals(viewType)) {
            TextView txt = new TextView(context);
            view = txt;

            // The returned id doubles as the key for reserved labels and page-item fields.
            String key = applyCommonAttributes(txt, parentWidth, parentHeight, json, idx);

            applyText(key, txt, json, idx);
        } else if (StringDecryptor.decrypt("c46d1582e65f").equals(viewType)) {
            Button btn = new Button(context);
            view = btn;

            String key = applyCommonAttributes(btn, parentWidth, parentHeight, json, idx);

            applyText(key, btn, json, idx);
        } else if (StringDecryptor.decrypt("d2770691e554").equals(viewType)) {
            ToggleButton tb = new ToggleButton(context);
            view = tb;

            String key = applyCommonAttributes(tb, parentWidth, parentHeight, json, idx);
            applyText(key, tb, json, idx);
        } else if (StringDecryptor.decrypt("d17d03").equals(viewType)) {
            FrameLayout frameLayout = new FrameLayout(context);
            view = frameLayout;

            applyCommonAttributes(frameLayout, parentWidth, parentHeight, json, idx);
        } else if (StringDecryptor.decrypt("cb6a009fed").equals(viewType)) {
            FrameLayout frameLayout = new FrameLayout(context);
            view = frameLayout;

            applyCommonAttributes(frameLayout, parentWidth, parentHeight, json, idx);
        } else if (StringDecryptor.decrypt("d6790693").equals(viewType)) {
            // pages are built only outside of a page list
            if (idx <= -1) {
                // 0 = horizontal, 1 = vertical
                int orientation = 0;
                String str = json.optString(StringDecryptor.decrypt("c96a0893e745907ffa706a"));
                str = str.trim();
                if (str.length() > 0) {
                    if (str.startsWith("v")) {
                        orientation = 1;
                    }
                }

                // parse align direction
                int align = 0;
                // The alignment value maps a "t" or "l" prefix to 1 and a "b" or "r" prefix to 2.
                // Anything else stays 0.
                String alignValue = json.optString(StringDecryptor.decrypt("d6790693d6509d62f471"));
                alignValue = alignValue.trim();
                if (alignValue.length() > 0) {
                    if (alignValue.startsWith("t") || alignValue.startsWith("l")) {
                        align = 1;
                    }
                    if (alignValue.startsWith("b")) {
                        align = 2;
                    }
                    if (alignValue.startsWith("r")) {
                        align = 2;
                    }
                }

                PagerLayout pagerLayout = new PagerLayout(context, orientation, align);
                view = pagerLayout;

                applyCommonAttributes(pagerLayout, parentWidth, parentHeight, json, idx);

                // set auto scroll info
                str = json.optString(StringDecryptor.decrypt("c76d1599d6429279fc7368"));
                long delay = 0;
                long duration = 0;
                if (str.length() > 0) {
                    String[] timings = str.split(",");
                    if (timings.length > 1) {
                        duration = ViewUtils.parseLong(timings[1]);
                    }
                    if (timings.length > 0) {
                        delay = ViewUtils.parseLong(timings[0]);
                    }
                    pagerLayout.autoScrollDelay = delay;
                    if (duration > 1000L) {
                        pagerLayout.autoScrollInterval = duration;
                    }
                }

                // set page corner radius
                str = json.optString(StringDecryptor.decrypt("d6790693d6439e7efd7b"));
                // This must run before pages are added, because each page only gets
                // pagerLayout.clipProvider when it is already set at the moment the page is added.
                if (str.length() > 0) {
                    int cornerSize = (int) ViewUtils.parseDimension(context, parentWidth, str);
                    pagerLayout.setPageClipRound(cornerSize);
                }

                // add pages
                JSONObject pageSource = json.optJSONObject(StringDecryptor.decrypt("d6790693d65d9072fc6a70"));
                // Pages are built only when there are page items and a page template. Without them
                // the pager is returned empty, with no indicator.
                if (pageItems != null && pageItems.length() > 0 && pageSource != null) {
                    // check from pager area
                    ViewGroup.LayoutParams lp = pagerLayout.getLayoutParams();
                    // The page area is the pager's own layout size minus its padding, subtracted
                    // only when positive.
                    int containerWidth = lp.width;
                    int containerHeight = lp.height;

                    if (containerWidth > 0) {
                        containerWidth -= (pagerLayout.getPaddingLeft() + pagerLayout.getPaddingRight());
                    }
                    if (containerHeight > 0) {
                        containerHeight -= (pagerLayout.getPaddingTop() + pagerLayout.getPaddingBottom());
                    }

                    // areaWidthOrHeight is the length along the scroll axis. For vertical pagers,
                    // parentWidth is switched to the height so that the padding below is resolved
                    // against the vertical axis.
                    int areaWidthOrHeight = (orientation == 0) ? containerWidth : containerHeight;
                    if (orientation == 1) {
                        parentWidth = parentHeight;
                    }

                    int padding = (int) ViewUtils.parseDimension(context, parentWidth, json.optString(StringDecryptor.decrypt("d6790693d65c9079f4766a"), "10dp"));
                    for (int i = 0; i < pageItems.length(); i++) {
                        // Every page is built from the same template with index i. That gives ids
                        // suffixed "_i" and text taken from pageItems[i].
                        View v = createView(context, containerWidth, containerHeight, pageSource, i);
                        if (v == null) {
                            continue;
                        }
                        int width = v.getLayoutParams().width;
                        int height = v.getLayoutParams().height;
                        // Each edge page gets half of the leftover space plus the padding.
                        // Example: area 400, page width 300, padding 10 gives spaceLeft 80 and
                        // margin 40. The first page's leading margin is 50, middle pages get 10,
                        // and the last page gets 10 leading and 50 trailing. A single page only
                        // takes the first-page branch.
                        int spaceLeft = areaWidthOrHeight - ((orientation == 1 ? height : width) + (padding * 2));

                        int margin = (int) ((float) spaceLeft / 2f);
                        int leftMargin = 0;
                        int rightMargin = 0;
                        if (i == 0) {
                            // first
                            leftMargin += margin + padding;
                        } else if (i == (pageItems.length() - 1)) {
                            // end
                            rightMargin += margin + padding;
                            leftMargin += padding;
                        } else {
                            leftMargin = padding;
                        }
                        LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(width, height);
                        // The leading and trailing margins are mapped to top/bottom for vertical
                        // pagers and to left/right for horizontal ones.
                        if (orientation == 1) {
                            pageLp.topMargin = leftMargin;
                            pageLp.bottomMargin = rightMargin;
                        } else {
                            pageLp.leftMargin = leftMargin;
                            pageLp.rightMargin = rightMargin;
                        }
                        v.setLayoutParams(pageLp);
                        // pageSize is overwritten on every iteration, so it ends as the size of
                        // the last page added.
                        pagerLayout.pageSize = (pagerLayout.orientation == 1) ? v.getLayoutParams().height : v.getLayoutParams().width;
                        if (pagerLayout.clipProvider != null) {
                            v.setOutlineProvider(pagerLayout.clipProvider);
                        }
                        pagerLayout.pageContainer.addView(v);
                    }
                    pagerLayout.setPageMargin(padding);

                    // The indicator node gets default sizes by writing into the template JSON
                    // itself. Vertical pagers get wrap-content width and match-parent height, and
                    // horizontal pagers the opposite. The constants are stored as numbers, which
                    // optString later reads back as "-2" or "-1".
                    pageSource = json.optJSONObject(StringDecryptor.decrypt("cf76059fea508564e1"));
                    if (pageSource != null) {
                        try {
                            str = pageSource.optString(StringDecryptor.decrypt("d1710582e1"));
                            String height = pageSource.optString(StringDecryptor.decrypt("ce7d0891e145"));
                            if (orientation == 1) {
                                if (str.length() == 0) {
                                    pageSource.put(StringDecryptor.decrypt("d1710582e1"), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                                if (height.length() == 0) {
                                    pageSource.put(StringDecryptor.decrypt("ce7d0891e145"), ViewGroup.LayoutParams.MATCH_PARENT);
                                }
                            } else {
                                if (str.length() == 0) {
                                    pageSource.put(StringDecryptor.decrypt("d1710582e1"), ViewGroup.LayoutParams.MATCH_PARENT);
                                }
                                if (height.length() == 0) {
                                    pageSource.put(StringDecryptor.decrypt("ce7d0891e145"), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This recomputes the same scroll-axis length as above. It serves as the
                        // reference for the indicator's line width and radii.
                        areaWidthOrHeight = (orientation == 1) ? containerHeight : containerWidth;

                        PageIndicator pageIndicator = new PageIndicator(context, orientation);
                        // The indicator always uses index -1, so its id is never suffixed even
                        // though it belongs to the pager. It is sized against the page area, not
                        // the pager's parent.
                        applyCommonAttributes(pageIndicator, containerWidth, containerHeight, pageSource, -1);
                        str = pageSource.optString(StringDecryptor.decrypt("ca710f93d646986fe777"));
                        if (str.length() > 0) {
                            pageIndicator.setLineWidth(ViewUtils.parseDimension(context, areaWidthOrHeight, str));
                        }
                        // Colours are given as "on,line,off". An empty part leaves the indicator's
                        // own value for that slot.
                        str = pageSource.optString(StringDecryptor.decrypt("c5770d99fb"));
                        if (str.length() > 0) {
                            int onFillColor = -1;
                            int lineColor = -1;
                            int offFillColor = -1;
                            String[] separatedColors = str.split(",");
                            if (separatedColors.length > 0) {
                                String color = separatedColors[0].trim();
                                if (color.length() > 0) {
                                    onFillColor = (int) ViewUtils.parseLong(separatedColors[0]);
                                    pageIndicator.setOnFillColor(onFillColor);
                                }
                            }
                            if (separatedColors.length > 1) {
                                String color = separatedColors[1].trim();
                                if (color.length() > 0) {
                                    lineColor = (int) ViewUtils.parseLong(separatedColors[1]);
                                    pageIndicator.setLineColor(lineColor);
                                }
                            }
                            if (separatedColors.length > 2) {
                                String color = separatedColors[2].trim();
                                if (color.length() > 0) {
                                    offFillColor = (int) ViewUtils.parseLong(separatedColors[2]);
                                    pageIndicator.setOffFillColor(offFillColor);
                                }
                            }
                        }
                        // Radii are given as "on,off", each resolved against the scroll-axis
                        // length. Empty parts are skipped.
                        str = pageSource.optString(StringDecryptor.decrypt("d479059ffc42"));
                        if (str.length() > 0) {
                            String[] radius = str.split(",");
                            if (radius.length > 0) {
                                str = radius[0].trim();
                                if (str.length() > 0) {
                                    pageIndicator.setRadius(ViewUtils.parseDimension(context, areaWidthOrHeight, radius[0]));
                                }
                            }
                            if (radius.length > 1) {
                                str = radius[1].trim();
                                if (str.length() > 0) {
                                    pageIndicator.setOffRadius(ViewUtils.parseDimension(context, areaWidthOrHeight, radius[1]));
                                }
                            }
                        }
                        pagerLayout.setPageIndicator(pageIndicator);
                    }
                }
            }
        } else if (StringDecryptor.decrypt("d479159fe756").equals(viewType)) {
            RatingBar ratingBar = new RatingBar(context);
            view = ratingBar;

            applyCommonAttributes(ratingBar, parentWidth, parentHeight, json, idx);
            // The star count defaults to 5, the maximum rating to 5, and the step size to 0.
            int starCount = json.optInt(StringDecryptor.decrypt("c86d0ca9fa459079"), 5);
            ratingBar.setNumStars(starCount);
            float maxStar = (float) json.optDouble(StringDecryptor.decrypt("cb7919a9fb508562fd78"), 5);
            ratingBar.setMaxRating(maxStar);
            float step = (float) json.optDouble(StringDecryptor.decrypt("d56c0486d6429871f6"), 0);
            ratingBar.setStepSize(step);

            // Colours are given as "tint,gray". Empty parts keep the rating bar's own colours.
            String str = json.optString(StringDecryptor.decrypt("c5770d99fb"));
            if (str.length() > 0) {
                String[] infos = str.split(",");
                if (infos.length > 0) {
                    String s = infos[0].trim();
                    if (s.length() > 0) {
                        int color = (int) ViewUtils.parseLong(infos[0]);
                        ratingBar.setTintColor(color);
                    }
                }
                if (infos.length > 1) {
                    String s = infos[1].trim();
                    if (s.length() > 0) {
                        int color = (int) ViewUtils.parseLong(infos[1]);
                        ratingBar.setGrayColor(color);
                    }
                }
            }
        } else if (StringDecryptor.decrypt("d0710593e6").equals(viewType)) {
            int useNetwork     = json.optInt(StringDecryptor.decrypt("d66a0e91fb548278cc7d6551"), 1);
            boolean isAutoPlay = json.optBoolean(StringDecryptor.decrypt("cd7d0486d6419d6aea"), false);
            int bufferTime     = json.optInt(StringDecryptor.decrypt("d0770d83e454ae6ae7"), 0);

            // The network, autoplay and buffer settings go to the constructor, so they are fixed
            // before the common attributes are applied.
            AdCheckView videoView = new AdCheckView(context, useNetwork, isAutoPlay, bufferTime);
            view = videoView;

            applyCommonAttributes(videoView, parentWidth, parentHeight, json, idx);

            boolean keepRatio  = json.optBoolean(StringDecryptor.decrypt("cd7d0486d643907ffa70"), true);
            videoView.setKeepRatio(keepRatio);

            // These are separate params for the video frame inside the view. They fill the view
            // and are centred unless explicit rules are given, and their margins use the same
            // left, top, right, bottom order.
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String str = json.optString(StringDecryptor.decrypt("d0710593e66e9067fa786a"));
            if (str.length() > 0) {
                applyRules(str, flp);
            } else {
                // default center
                flp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            str = json.optString(StringDecryptor.decrypt("d0710593e66e9c6ae1786d4d"));
            if (str.length() > 0) {
                int[] sizes = ViewUtils.parseFourValues(context, parentWidth, parentHeight, str);
                flp.leftMargin = sizes[0];
                flp.topMargin = sizes[1];
                flp.rightMargin = sizes[2];
                flp.bottomMargin = sizes[3];
            } else {
                flp.leftMargin = 0;
                flp.topMargin = 0;
                flp.rightMargin = 0;
                flp.bottomMargin = 0;
            }

            videoView.setVideoFrameLayoutParams(flp);

            // set video clip(rad)
            str = json.optString(StringDecryptor.decrypt("d0710593e66e8364e67160"));
            if (str.length() > 0) {
                // The video corner radius is resolved against parentWidth, like the view's outline
                // radius.
                int cornerSize = (int) ViewUtils.parseDimension(context, parentWidth, str);
                videoView.setVideoClipRound(cornerSize);
            }
        } else if (StringDecryptor.decrypt("df771482fc5394").equals(viewType)) {
            int lastButtonAlpha = json.optInt(StringDecryptor.decrypt("d0770d83e454ae6ae7"), 0);
            ExtraView extraBtn = new ExtraView(context, lastButtonAlpha);
            applyCommonAttributes(extraBtn, parentWidth, parentHeight, json, idx);
            view = extraBtn;
        } else if (StringDecryptor.decrypt("d2710c93fb").equals(viewType)) {
            // registers an event only, no view is created
            long time = json.optLong(StringDecryptor.decrypt("c27d0d97f0"));
            String event = json.optString(StringDecryptor.decrypt("d2791391ec45"));
            if (time > 0 && event.length() > 0) {
                events.add(new AdResult(event, time));
            }
        }
        return view;
    }

    /**
     * Returns null when either the root or the overlay object is missing, or when the root
     * produces no view. Otherwise the builder's groups, events, descriptions, id map and URLs are
     * passed to the controller after the whole tree is built.
     */
    public static AdViewController build(Context context, int parentWidth, int parentHeight, JSONObject rootObject, JSONObject overlayObject, JSONArray pageItems, boolean autoScroll, AdContext adContext) {
        if (rootObject == null || overlayObject == null) {
            return null;
        }
        LayoutBuilder builder = new LayoutBuilder(rootObject, overlayObject, pageItems, autoScroll);
        AdViewController adViewController = null;
        JSONObject root = builder.rootObject;
        if (root != null) {
            // The root is built with index -1, which marks it as outside any page list. That
            // allows the pager and the overlay to be created.
            View rootView = builder.createView(context, parentWidth, parentHeight, root, -1);
            if (rootView != null) {
                adViewController = new AdViewController(
                        context,
                        rootView,
                        builder.topViews,
                        builder.leftViews,
                        builder.centerViews,
                        builder.taggedViews,
                        builder.bottomViews,
                        builder.events,
                        builder.descriptions,
                        builder.viewIds,
                        builder.urls,
                        adContext
                );
            }
        }
        if (adViewController == null) {
            return null;
        }
        // The controller is given full width and content height within a RelativeLayout parent,
        // whatever the root node's own size was.
        adViewController.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adViewController;
    }
}
