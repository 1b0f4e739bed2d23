/*
 * Describes where content goes on a fixed 1281 by 960 announcement canvas for one of several
 * layouts. The constructor picks a background drawable and builds six TextBox regions (photo,
 * title, subtitle, time, date, weight) from hard-coded pixel positions, and the getters hand them
 * out for drawing. A TextBox holds a size, a position, a Layout.Alignment and a text color, and
 * only this class can build one. A template is fully set up once constructed and shares no state
 * with other instances.
 */
package com.norleria.icontrazioni.announcement;

import android.text.Layout;

import com.norleria.icontrazioni.R;

public class AnnouncementTemplate {
    private int drawableId;
    private TextBox photo;
    private TextBox title;
    private TextBox subtitle;

    private TextBox time;
    private TextBox date;
    private TextBox weight;

    /**
     * Accepted template ids are 0, 2, 3 and 4. Any other value, 1 included, matches no case, so
     * every TextBox getter returns null and getDrawableId returns 0. A colorId of 0 selects the
     * _azzurro background and every other value selects the _rosa one. textColor is given to all
     * six boxes alike.
     */
    public AnnouncementTemplate(int templateId, int colorId, int textColor) {
        switch(templateId) {
            case 0:
                // TextBox arguments run width, height, top, left, so height comes before top and
                // top before left. Here the photo fills an 850 by 960 area from the top-left
                // corner, the full canvas height, and the text sits in the column to its right.
                // The title starts at left 870 with width 390 and ends at 1260, inside the
                // 1281-wide canvas.
                photo = new TextBox(850, 960, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(390, 200, 130, 870, Layout.Alignment.ALIGN_CENTER, textColor);
                subtitle = new TextBox(390, 120, 340, 870, Layout.Alignment.ALIGN_NORMAL, textColor);
                // The three small 160 by 50 boxes share left 1010 and stack downwards: time at top
                // 528, date at 528+113 = 641 and weight at 641+117 = 758.
                time = new TextBox(80*2, 50, 528, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                date = new TextBox(80*2, 50, 528+113, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                weight = new TextBox(80*2, 50, 528+113+117, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_1_azzurro
                        : R.drawable.annuncio_template_1_rosa;
                break;
            case 2:
                photo = new TextBox(1281, 740, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(460, 200, 740, 20, Layout.Alignment.ALIGN_NORMAL, textColor);
                subtitle = new TextBox(227, 75, 740, 519, Layout.Alignment.ALIGN_NORMAL, textColor);
                // Here the three boxes share top 835 and sit side by side at lefts 775, 940 and
                // 1105, 165 apart; the last one ends at 1105+160 = 1265.
                time = new TextBox(80*2, 50, 835, 775, Layout.Alignment.ALIGN_CENTER, textColor);
                date = new TextBox(80*2, 50, 835, 940, Layout.Alignment.ALIGN_CENTER, textColor);
                weight = new TextBox(80*2, 50, 835, 1105, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_2_azzurro
                        : R.drawable.annuncio_template_2_rosa;
                break;
            case 3:
                // Matches template 2 except that the photo is 730 high instead of 740 and the
                // backgrounds differ.
                photo = new TextBox(1281, 730, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(460, 200, 740, 20, Layout.Alignment.ALIGN_NORMAL, textColor);
                subtitle = new TextBox(227, 75, 740, 519, Layout.Alignment.ALIGN_NORMAL, textColor);
                time = new TextBox(80*2, 50, 835, 775, Layout.Alignment.ALIGN_CENTER, textColor);
                date = new TextBox(80*2, 50, 835, 940, Layout.Alignment.ALIGN_CENTER, textColor);
                weight = new TextBox(80*2, 50, 835, 1105, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_3_azzurro
                        : R.drawable.annuncio_template_3_rosa;
                break;
            case 4:
                // A 542 by 542 photo at top 50, left 360. The title and subtitle below it share
                // that left edge and width 560, so they end at 920.
                photo = new TextBox(542, 542, 50, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(560, 100, 620, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                subtitle = new TextBox(560, 30, 740, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                // The three boxes share top 890 at lefts 350, 560 and 761.
                time = new TextBox(80*2, 50, 890, 350, Layout.Alignment.ALIGN_CENTER, textColor);
                date = new TextBox(80*2, 50, 890, 560, Layout.Alignment.ALIGN_CENTER, textColor);
                weight = new TextBox(80*2, 50, 890, 761, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_4_azzurro
                        : R.drawable.annuncio_template_4_rosa;
                break;
        }
    }

    /**
     * Fixed canvas size for every template id; the box coordinates above are in the same pixel
     * units.
     */
    public int getWidth() {
        return 1281;
    }

    public int getHeight() {
        return 960;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public TextBox getPhoto() {
        return photo;
    }

    public TextBox getTitle() {
        return title;
    }

    public TextBox getSubtitle() {
        return subtitle;
    }

    public TextBox getTime() {
        return time;
    }

    public TextBox getDate() {
        return date;
    }

    public TextBox getWeight() {
        return weight;
    }

    /**
     * Floats are stored even though every template passes whole numbers. The private constructor
     * lets only AnnouncementTemplate create boxes, and there are no setters, so a box never
     * changes after construction.
     */
    public static class TextBox {
        private float width;
        private float height;
        private float top;
        private float left;
        private Layout.Alignment alignment;
        private int color;

        private TextBox(float width, float height, float top, float left, Layout.Alignment alignment, int color) {
            this.width = width;
            this.height = height;
            this.top = top;
            this.left = left;
            this.alignment = alignment;
            this.color = color;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getTop() {
            return top;
        }

        public float getLeft() {
            return left;
        }

        public Layout.Alignment getAlignment() {
            return alignment;
        }

        public int getColor() {
            return color;
        }
    }
}
