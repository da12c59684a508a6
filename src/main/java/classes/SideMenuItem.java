/*
 * Describes one side-menu entry and builds the fixed menu of five entries, ids 0 to 4 in display
 * order. Each entry has a localized title and an icon resource, and number starts at 0 for every
 * entry.
 */
package classes;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.cytatec.myrunner.R;

public class SideMenuItem {
    public long id;
    public String name;
    public int resImg;
    public int number;

    public SideMenuItem(long id, String name, int resImg){
        this.id = id;
        this.name = name;
        this.resImg = resImg;
        this.number = 0;
    }

    /**
     * Returns a new list on each call, so callers can change the number fields in their list
     * without touching any other list.
     */
    public static List<SideMenuItem> generateMenuList(Context context){
        List<SideMenuItem> list = new ArrayList<>();
        list.add(new SideMenuItem(0, context.getString(R.string.title_section1), R.drawable.profile));
        list.add(new SideMenuItem(1, context.getString(R.string.title_section2), R.drawable.box));
        list.add(new SideMenuItem(2, context.getString(R.string.title_section3), R.drawable.maild));
        list.add(new SideMenuItem(3, context.getString(R.string.title_section4), R.drawable.massage));
        list.add(new SideMenuItem(4, context.getString(R.string.title_section5), R.drawable.game));

        return list;
    }
}
