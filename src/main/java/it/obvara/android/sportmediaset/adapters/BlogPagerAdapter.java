/*
 * Splits a list of LancioVO items into pager pages, one per distinct occhiello value. Each page is
 * a BlogFragment holding the items with that value. The distinct values are collected once in the
 * constructor, in order of first appearance. They give both the page count and the page titles.
 */
package it.obvara.android.sportmediaset.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import it.obvara.android.sportmediaset.fragments.BlogFragment;
import it.obvara.android.sportmediaset.model.LancioVO;
import it.obvara.android.sportmediaset.model.MenuItemVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlogPagerAdapter extends FragmentStatePagerAdapter {

    /* Fields */
    private List<LancioVO> listLancioBlog = null;
    private Activity activity = null;
    private MenuItemVO menuItemVO = null;
    private List<String> listOcchiello = new ArrayList<String>();


    /* Methods */
    public BlogPagerAdapter(MenuItemVO menuItemVO, Activity activity, FragmentManager fm, List<LancioVO> listLancioBlog) {
        super(fm);

        this.menuItemVO = menuItemVO;
        this.activity = activity;
        this.listLancioBlog = listLancioBlog;
        // For items with occhielli A, B, A, C the pages are A, B, C, and page 0 later receives the
        // first and third items.
        listOcchiello.clear();
        for (Iterator<LancioVO> iterator = listLancioBlog.iterator(); iterator.hasNext();) {
            LancioVO lancioVO = iterator.next();
            if (!listOcchiello.contains(lancioVO.getOcchiello())) {
                listOcchiello.add(lancioVO.getOcchiello());
            }
        }
    }

    /**
     * Only the items are replaced; page count and titles still come from the occhielli gathered in
     * the constructor.
     */
    public void setListLancioBlog(List<LancioVO> listLancioBlog) {
        this.listLancioBlog = listLancioBlog;
    }

    public List<String> getListOcchiello() {
        return listOcchiello;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = listOcchiello.get(position);

        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("Sportmediaset HD", getClass().getName() + " - position: " + position);
        String currentOcchiello = listOcchiello.get(position);

        List<LancioVO> listLancioBlogItem = new ArrayList<LancioVO>();
        // Rebuilt on every call from the current list, keeping the list's order.
        for (Iterator<LancioVO> iterator = listLancioBlog.iterator(); iterator.hasNext();) {
            LancioVO lancioVO = iterator.next();
            if (lancioVO.getOcchiello().equals(currentOcchiello)) {
                listLancioBlogItem.add(lancioVO);
            }
        }

        BlogFragment blogFragment = new BlogFragment(listLancioBlogItem);

        return blogFragment;
    }

    @Override
    public int getCount() {
        return listOcchiello == null ? 0 : listOcchiello.size();
    }
}
