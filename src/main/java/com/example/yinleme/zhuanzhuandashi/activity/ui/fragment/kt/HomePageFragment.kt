/*
 * Builds and drives the home tab: it picks which layout section is visible, wires the fixed
 * buttons and list rows to the tool screens, and fills the lists and banner from two network
 * calls. onViewCreated sets up the banner, registers every click listener, chooses a layout
 * branch, then calls initRecyclerViews and loadIcons, whose result reaches setupRecommendLists.
 * loadBanners fills bannerData and bannerImageUrls in step, and OnBannerClick reads bannerData by
 * the tapped position. Both network subscriptions go into one CompositeDisposable that is cleared
 * with the view, and onHiddenChanged repeats the loads each time the tab is shown again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DensityUtils
import unnamed.ApiClient
import unnamed.AppStateUtils
import unnamed.FileFormatUtil
import unnamed.FileListEvent
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * Home tab fragment. Which layout section is shown, which banner images are used and what a banner
 * tap does all depend on the title_name string resource and the AppStateUtils flags. The same
 * comparisons are repeated in onViewCreated, onHiddenChanged and OnBannerClick, so a change to one title check
 * has to be repeated in the others.
 */
class HomePageFragment : BaseFragment(), OnBannerListener {

    /**
     * Assigned once per view creation by casting the host activity in onViewCreated. The private
     * setter keeps other classes from replacing it. Every use goes through ?., so a tap that
     * arrives before assignment does nothing instead of throwing.
     */
    var mainActivity: MainActivity? = null
        private set
    /**
     * These local banners are used for the CAD and PDF converter titles, and OnBannerClick maps their
     * positions 0 to 3.
     */
    private val bannerImages = listOf(R.drawable.banner6, R.drawable.banner5, R.drawable.banner4, R.drawable.banner3)
    private val adBannerImages = listOf(R.drawable.banner_huawei_12)
    /**
     * These local banners are used by the CAD app, and OnBannerClick maps their positions 0 and 1.
     */
    private val bannerImagesAlt = listOf(R.drawable.banner5, R.drawable.banner6)
    /**
     * Filled by loadBanners from bannerData, one URL per entry and in the same order, so banner
     * position N shows the image of bannerData[N].
     */
    val bannerImageUrls = arrayListOf<String>()
    /**
     * Starts empty and is replaced only when loadBanners gets a successful, non-empty reply.
     * OnBannerClick tests isEmpty() to tell whether the banner still shows the local CAD images or
     * already shows remote entries.
     */
    var bannerData: List<BannerBean.Data> = arrayListOf()

    /**
     * Created only in the PDF factory branch of initRecyclerViews. In every other layout it stays
     * null, and the ?. refresh calls become no-ops.
     */
    private var titleAdapter: BaseQuickAdapter<*, *>? = null

    /**
     * Holds the subscriptions from loadIcons and loadBanners. onDestroyView clears it, so a reply
     * that arrives after the view is gone does not reach requireView(), which would throw once
     * there is no view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Row labels for the PDF-style lists. Each entry is passed to ToolRegistry.getMenuInfo when
     * its row binds, and the icon shown comes from the icon list at the same index. Reordering one
     * list without the other pairs a row with the wrong icon.
     */
    private val pdfToOfficeTitles = listOf("PDF转WORD", "PDF转EXCEL", "PDF转PPT", "PDF转图片", "PDF转TXT", "PDF转CAD")
    private val officeToPdfTitles = listOf("WORD转PDF", "EXCEL转PDF", "PPT转PDF", "图片转PDF", "TXT转PDF", "CAD转PDF")
    private val pdfEditTitles = listOf("PDF分割", "PDF合并", "PDF压缩", "PDF密码解除")
    private val imageToolTitles = listOf("图片格式转换", "图片转PDF", "PDF转图片", "HEIC转图片", "CAD转图片", "WORD转图片", "EXCEL转图片", "PPT转图片", "图片压缩", "图片裁剪", "图片尺寸")
    private val pdfConvertTitles = listOf("WORD转PDF", "PDF转WORD", "图片转PDF", "PDF转图片", "CAD转PDF", "PDF转CAD", "PPT转PDF", "PDF转PPT", "EXCEL转PDF", "PDF转EXCEL", "TXT转PDF", "PDF转TXT")
    /**
     * Tab headings for the PDF factory layout. onViewCreated turns them into TitleSelectBean
     * entries, and the tapped index is handed to updateFactoryIndex. For example, index 0 "PDF转其他"
     * selects pdfFactoryPdfTitles and index 2 "PDF处理" selects pdfFactoryToolTitles.
     */
    private val pdfOtherTitles = listOf("PDF转其他", "其他转PDF", "PDF处理")

    /**
     * The three lists that updateFactoryIndex can show under the factory tabs. The first two hold
     * six titles each and the tool list holds eight.
     */
    private val pdfFactoryPdfTitles = listOf("PDF转WORD", "PDF转EXCEL", "PDF转PPT", "PDF转图片", "PDF转TXT", "PDF转CAD")
    private val pdfFactoryWordTitles = listOf("Word转PDF", "Excel转PDF", "PPT转PDF", "图片转PDF", "TXT转PDF", "CAD转PDF")
    private val pdfFactoryToolTitles = listOf("PDF拆分", "PDF合并", "文档阅读", "PDF解密", "PDF图片获取", "PDF旋转", "PDF增减水印", "PDF压缩")

    /**
     * Shared between onViewCreated, which adds the heading beans, and titleAdapter, which renders
     * them and rewrites their isCheck flags on each tap. The adapter gets this same list object,
     * so both see the same changes.
     */
    val titleSelectList = ArrayList<TitleSelectBean>()
    /**
     * Replaced by a new adapter on every updateFactoryIndex call. mainEvent refreshes whichever
     * instance is current.
     */
    private var pdfFactoryIndexAdapter: BaseQuickAdapter<*, *>? = null

    /**
     * Swaps the content of the factory grid to match the selected heading. Index 0 picks the
     * PDF-to-other titles, 1 the other-to-PDF titles, and any other value, including 2, the tool
     * titles. It builds a new adapter each time instead of mutating the old one, then attaches it
     * to fragment_home_pdf_factory_rv2. Because it calls requireView(), it may run only while the
     * fragment has a view.
     */
    fun updateFactoryIndex(i: Int) {
        val ref = when (i) {
            0 -> pdfFactoryPdfTitles
            1 -> pdfFactoryWordTitles
            else -> pdfFactoryToolTitles
        }
        // Eight two-element int arrays handed unchanged to PdfFactoryIndexAdapter together with
        // the chosen titles. Eight is the length of the longest title list here,
        // pdfFactoryToolTitles.
        val list = listOf(
            intArrayOf(-10514177, -8926466),
            intArrayOf(-14562168, -11213901),
            intArrayOf(-742587, -14987),
            intArrayOf(-233874, -27243),
            intArrayOf(-15345179, -9115145),
            intArrayOf(-5857032, -8729346),
            intArrayOf(-2859281, -2325013),
            intArrayOf(-10514177, -8926466)
        )
        // The fragment is passed in so the adapter can call back into it. Keeping the reference in
        // pdfFactoryIndexAdapter lets mainEvent refresh the grid later.
        pdfFactoryIndexAdapter = PdfFactoryIndexAdapter(ref, this, list)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv2).adapter = pdfFactoryIndexAdapter
        pdfFactoryIndexAdapter?.notifyDataSetChanged()
    }

    /**
     * Six CAD row labels. They are used only by the CAD trial list in initRecyclerViews, paired by
     * index with cadIcons.
     */
    private val cadTitles = listOf("PDF转CAD", "CAD转PDF", "CAD转图片", "CAD版本转换", "CAD转DWF", "解压文件")
    /**
     * Index-parallel to cadTitles, six entries each. The CAD trial adapter reads
     * cadIcons[layoutPosition].
     */
    val cadIcons = listOf(R.drawable.pdftocad_h_12, R.drawable.cadtopdf_h_12, R.drawable.cadtoimage_h_12, R.drawable.cadversion_h_12, R.drawable.cadtodwf_h_12, R.drawable.zipjieya_h_12)
    /**
     * Index-parallel to pdfToOfficeTitles, six each. For example, row 3 "PDF转图片" gets pdftoimage3.
     */
    val pdfToIcons = listOf(R.drawable.pdftoword3, R.drawable.pdftoexcel3, R.drawable.pdftoppt3, R.drawable.pdftoimage3, R.drawable.pdftotxt3, R.drawable.pdftocad3)
    /**
     * Index-parallel to officeToPdfTitles, six each. Row 5 "CAD转PDF" gets cadtopdf3.
     */
    val officeToPdfIcons = listOf(R.drawable.wordtopdf3, R.drawable.exceltopdf3, R.drawable.ppttopdf3, R.drawable.imagetopdf3, R.drawable.txttopdf3, R.drawable.cadtopdf3)
    /**
     * Index-parallel to pdfEditTitles, four each, and read by the
     * fragment_home_pdfmajia_filemanage_rv adapter.
     */
    val pdfFactoryIcons = listOf(R.drawable.pdfsplit3, R.drawable.pdfmerge3, R.drawable.pdfcompress3, R.drawable.pdfdecode3)
    /**
     * Index-parallel to imageToolTitles. Both hold eleven entries, so every image row finds an
     * icon at its own position.
     */
    val imageIcons = listOf(R.drawable.imageformat2, R.drawable.imagetopdf2, R.drawable.pdftoimage2, R.drawable.heic_icon_b, R.drawable.cadtoimage2, R.drawable.wordtoimage2, R.drawable.exceltoimage2, R.drawable.ppttoimage2, R.drawable.imagecompress2, R.drawable.imagecompress2, R.drawable.imagecompress2)
    private val pdfConvertIcons = listOf(R.drawable.wordtopdf2, R.drawable.pdftoword2, R.drawable.imagetopdf2, R.drawable.pdftoimage2, R.drawable.cadtopdf2, R.drawable.pdftocad2, R.drawable.ppttopdf2, R.drawable.pdftoppt2, R.drawable.exceltopdf2, R.drawable.pdftoexcel2, R.drawable.txttopdf2, R.drawable.pdftotxt2)

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_page, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The fragment assumes MainActivity as its host. Under any other activity this cast throws
        // ClassCastException, and every later mainActivity call depends on it.
        mainActivity = activity as MainActivity
        // The banner receives a loader before any images, because the banner library asks the
        // loader to create and fill each page's ImageView.
        val banner = requireView().findViewById<Banner>(R.id.fragment_home_banner)
        banner.setImageLoader(BannerImageLoader())
        // For these three titles the four local banner images are shown, and OnBannerClick maps
        // their positions 0 to 3. The CAD app gets the two alternate images instead, and OnBannerClick handles
        // positions 0 and 1 for those.
        if ("CAD转换器" == resources.getString(R.string.title_name) || "转转大师CAD转换器" == resources.getString(R.string.title_name) || "PDF转换器" == resources.getString(R.string.title_name)) {
            // These are drawable resource ids, so BannerImageLoader.displayImage receives an Int
            // path here, and String URLs after loadBanners.
            banner.setImages(bannerImages)
        } else if (AppStateUtils.isCadApp()) {
            banner.setImages(bannerImagesAlt)
        }
        // Registration enables delivery of FileListEvent to mainEvent. Without it the trial badge
        // and the factory grid would not refresh after file work elsewhere in the app.
        EventBus.getDefault().register(this)
        banner.setBannerStyle(1)
        banner.setIndicatorGravity(6)
        banner.isAutoPlay(true)
        banner.setOnBannerListener(this)
        // BannerOutlineProvider sets the outline, and clipToOutline makes the view clip its
        // drawing to that shape, including the pages' corners.
        banner.outlineProvider = BannerOutlineProvider()
        banner.clipToOutline = true
        if ("CAD转换器" == resources.getString(R.string.title_name) || "转转大师CAD转换器" == resources.getString(R.string.title_name) || "PDF转换器" == resources.getString(R.string.title_name)) {
            // start() is called only in the branches that supplied local images through setImages above.
            // Other titles call it in loadBanners once remote URLs arrive.
            banner.start()
        } else if (AppStateUtils.isCadApp()) {
            banner.start()
        }
        // Calls Bugly's test hook, which raises a Java crash on purpose so crash reporting can be
        // exercised from the UI.
        requireView().findViewById<ImageView>(R.id.crash_btn).setOnClickListener { com.tencent.bugly.crashreport.CrashReport.testJavaCrash() }
        // Both the import text and the whole top layout open InToFileActivity with no extras.
        requireView().findViewById<TextView>(R.id.fragment_home_daoru).setOnClickListener { startActivity(Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java)) }
        requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout).setOnClickListener { startActivity(Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java)) }
        // Each fixed button on this pattern starts FileListActivity with two string extras. "type"
        // is a lowercase operation key, and "title" is the text passed along for that screen. The
        // same type can appear under more than one button. For example, fragment_home_pdfcompress
        // and fragment_home_pdfcompress1 both send "pdfcompress".
        requireView().findViewById<TextView>(R.id.fragment_home_pdftoword).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftoword"); i.putExtra("title", "PDF转Word"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftoexcel).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftoexcel"); i.putExtra("title", "PDF转Excel"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftoppt).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftoppt"); i.putExtra("title", "PDF转PPT"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftohtml).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftohtml"); i.putExtra("title", "PDF转Html"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftoimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftoimage"); i.putExtra("title", "PDF转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftotxt).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftotxt"); i.putExtra("title", "PDF转TXT"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_wordtopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "wordtopdf"); i.putExtra("title", "Word转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_exceltopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "exceltopdf"); i.putExtra("title", "Excel转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_ppttopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "ppttopdf"); i.putExtra("title", "PPT转PDF"); startActivity(i) }
        // Image tools do not go through FileListActivity. They are handed by name to
        // MainActivity.openImageTool, as are the other two image buttons below.
        requireView().findViewById<TextView>(R.id.fragment_home_imagetopdf).setOnClickListener { mainActivity?.openImageTool("图片转PDF") }
        requireView().findViewById<TextView>(R.id.fragment_home_txttopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "txttopdf"); i.putExtra("title", "TXT转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_xpstopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "xpstopdf"); i.putExtra("title", "XPS转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_wpstopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "wpstopdf"); i.putExtra("title", "WPS转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_fileread).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "fileread"); i.putExtra("title", "文档阅读"); startActivity(i) }
        // Merge is the only fixed button that adds the boolean extras isMerge and isFrish. The
        // list adapters later send the same pair for a "PDF合并" row.
        requireView().findViewById<TextView>(R.id.fragment_home_pdfhebing).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfmerge"); i.putExtra("title", "PDF合并"); i.putExtra("isMerge", true); i.putExtra("isFrish", true); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfchaifen).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfsplit"); i.putExtra("title", "PDF拆分"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfdecode).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfdecode"); i.putExtra("title", "PDF解密"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfrotate).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfrotate"); i.putExtra("title", "PDF旋转"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfgetimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfgetimage"); i.putExtra("title", "PDF图片获取"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfcompress).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfcompress"); i.putExtra("title", "PDF压缩"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdfcompress1).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfcompress"); i.putExtra("title", "PDF压缩"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_imagegeshi).setOnClickListener { mainActivity?.openImageTool("图片格式转换") }
        requireView().findViewById<TextView>(R.id.fragment_home_wordtoimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "wordtoimage"); i.putExtra("title", "Word转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_ppttoimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "ppttoimage"); i.putExtra("title", "PPT转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_exceltoimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "exceltoimage"); i.putExtra("title", "Excel转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_imagecompress).setOnClickListener { mainActivity?.openImageTool("图片压缩") }
        requireView().findViewById<TextView>(R.id.fragment_home_wordcompress).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "wordcompress"); i.putExtra("title", "Word压缩"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pptcompress).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pptcompress"); i.putExtra("title", "PPT压缩"); startActivity(i) }
        // Video compression opens FindVideoActivity instead of FileListActivity, with the same
        // type and title extra keys.
        requireView().findViewById<TextView>(R.id.fragment_home_videocompress).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity::class.java); i.putExtra("type", "videocompress"); i.putExtra("title", "视频压缩"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_pdftocad).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftocad"); i.putExtra("title", "PDF转CAD"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_cadtopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtopdf"); i.putExtra("title", "CAD转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_cadtoimage).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtoimage"); i.putExtra("title", "CAD转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_cadbanben).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadversion"); i.putExtra("title", "CAD版本转换"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_cadtodwf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtodwf"); i.putExtra("title", "CAD转DWF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_booktopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "booktopdf"); i.putExtra("title", "转成PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_booktotxt).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "booktotxt"); i.putExtra("title", "转成TXT"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_booktoword).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "booktoword"); i.putExtra("title", "转成Word"); startActivity(i) }
        // For a non-VIP, the VIP dialog is shown instead of opening the watermark tool.
        requireView().findViewById<TextView>(R.id.fragment_home_pdfsign).setOnClickListener { if (App.isVip != "1") { mainActivity?.showBatchConvertDialog("PDF添加水印", null, "homepage") } else { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdfsign"); i.putExtra("title", "PDF添加水印"); startActivity(i) } }
        requireView().findViewById<TextView>(R.id.fragment_home_bookgeshi).setOnClickListener { }
        requireView().findViewById<TextView>(R.id.fragment_home_huanying).setOnClickListener { }
        // The gn-prefixed CAD buttons belong to a separate CAD section, and they send the same
        // type and title pairs as the earlier CAD buttons.
        requireView().findViewById<TextView>(R.id.fragment_home_gncadtopdf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtopdf"); i.putExtra("title", "CAD转PDF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_gnpdftocad).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftocad"); i.putExtra("title", "PDF转CAD"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_gncadbanben).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadversion"); i.putExtra("title", "CAD版本转换"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_gncadtopic).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtoimage"); i.putExtra("title", "CAD转图片"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_gncadtodwf).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadtodwf"); i.putExtra("title", "CAD转DWF"); startActivity(i) }
        requireView().findViewById<TextView>(R.id.fragment_home_gnZIPjieya).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "unzipfile"); i.putExtra("title", "解压文件"); startActivity(i) }
        // The free label next to the unzip entry follows isFreeMode at view creation. It is not
        // updated again while the view lives.
        if (AppStateUtils.isFreeMode()) { requireView().findViewById<TextView>(R.id.fragment_home_gnZIPjieya_mianfei).visibility = View.VISIBLE } else { requireView().findViewById<TextView>(R.id.fragment_home_gnZIPjieya_mianfei).visibility = View.GONE }
        // This badge depends on canTry("CAD转DWF"). mainEvent applies the same test again in trial
        // mode, so the badge can change after a conversion.
        if (AppStateUtils.canTry("CAD转DWF")) { requireView().findViewById<ImageView>(R.id.shiyong1).visibility = View.VISIBLE } else { requireView().findViewById<ImageView>(R.id.shiyong1).visibility = View.GONE }
        // The three CAD entry rows open the CAD local list in FileListActivity, or the import
        // screen with "weixin" or "qq" as its type.
        requireView().findViewById<LinearLayout>(R.id.fragment_home_page_other1_cadlocal).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadlocallist"); i.putExtra("title", "CAD本地列表"); startActivity(i) }
        requireView().findViewById<LinearLayout>(R.id.fragment_home_page_other1_cadwx).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java); i.putExtra("type", "weixin"); startActivity(i) }
        requireView().findViewById<LinearLayout>(R.id.fragment_home_page_other1_cadqq).setOnClickListener { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java); i.putExtra("type", "qq"); startActivity(i) }
        // In the non-custom home, the three special titles and the CAD app in trial mode return
        // here. That skips the "more" links, initRecyclerViews, the loading dialog and loadIcons
        // for those cases. Every other title loads remote banners instead. The custom-home branch
        // never calls loadBanners.
        if (!AppStateUtils.isCustomHome()) {
            if ("CAD转换器" == resources.getString(R.string.title_name) || "转转大师CAD转换器" == resources.getString(R.string.title_name) || "PDF转换器" == resources.getString(R.string.title_name)) {
                return
            } else if (AppStateUtils.isCadApp() && AppStateUtils.isTrialMode()) {
                return
            } else {
                loadBanners()
            }
        } else {
            // Factory style is checked first, so it wins over the other PDF styles. It replaces
            // the scroll page with the factory layout and seeds three heading beans with only the
            // first checked, giving "PDF转其他" as selected, then "其他转PDF" and "PDF处理" unchecked.
            if (AppStateUtils.isPdfStyle(activity) && AppStateUtils.isPdfFactoryStyle()) {
                requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.GONE
                pdfOtherTitles.forEachIndexed { index, title ->
                    val bean = TitleSelectBean()
                    bean.title = title
                    if (index == 0) bean.isCheck = true
                    titleSelectList.add(bean)
                }
            } else if (AppStateUtils.isCadApp()) {
                requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.VISIBLE
                banner.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragment_home_huanying).text = "CAD转换器"
                requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.fragment_home_cadgongneng_layout).visibility = View.VISIBLE
                if (AppStateUtils.isCadApp() && AppStateUtils.isTrialMode()) {
                    banner.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_cadgongneng_layout).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.fragment_home_h_recycler12).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout1).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout).visibility = View.GONE
                }
            } else {
                // Two title names get the main section. The recommend block is hidden when free
                // mode holds together with trial mode or with isRecommendHidden.
                if ("转转大师PDF转换器" == resources.getString(R.string.title_name) || "转转大师" == resources.getString(R.string.title_name)) {
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_main).visibility = View.VISIBLE
                    if (AppStateUtils.isFreeMode() && !AppStateUtils.isCustomHome() && AppStateUtils.isTrialMode()) {
                        requireView().findViewById<LinearLayout>(R.id.fragment_home_tuijian).visibility = View.GONE
                    }
                    if (AppStateUtils.isFreeMode() && !AppStateUtils.isCustomHome() && AppStateUtils.isRecommendHidden()) {
                        requireView().findViewById<LinearLayout>(R.id.fragment_home_tuijian).visibility = View.GONE
                    }
                } else if (AppStateUtils.isCadFileStyle(activity)) {
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_page_other1).visibility = View.VISIBLE
                    if ("CAD转换器" == resources.getString(R.string.title_name) || "转转大师CAD转换器" == resources.getString(R.string.title_name) || "PDF转换器" == resources.getString(R.string.title_name)) {
                        banner.visibility = View.VISIBLE
                    }
                } else if (AppStateUtils.isImageStyle(activity) || AppStateUtils.isPhotoStyle(activity)) {
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.fragment_home_imagezh_rv).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_pdf_factory).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.fragment_home_scroll).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.fragment_home_top_layout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragment_home_pdfmajia_layout).visibility = View.VISIBLE
                }
            }
        }
        // All four "more" links switch MainActivity to tab index 1.
        requireView().findViewById<LinearLayout>(R.id.fragment_home_tuijian_more).setOnClickListener { mainActivity?.switchTab(1) }
        requireView().findViewById<LinearLayout>(R.id.fragment_home_pdftoother_more).setOnClickListener { mainActivity?.switchTab(1) }
        requireView().findViewById<LinearLayout>(R.id.fragment_home_othertopdf_more).setOnClickListener { mainActivity?.switchTab(1) }
        requireView().findViewById<LinearLayout>(R.id.fragment_home_filemanage_more).setOnClickListener { mainActivity?.switchTab(1) }
        // Layout managers must exist before loadIcons sets adapters on the recommend lists. So
        // initRecyclerViews runs first, and the loading dialog shown here is dismissed by
        // loadIcons's handlers.
        initRecyclerViews()
        showLoadingDialog()
        loadIcons()
    }

    override fun onStart() { super.onStart() }
    override fun onResume() { super.onResume() }
    override fun onPause() { super.onPause() }
    override fun onDestroyView() {
        // Clearing disposes every pending request. A reply that lands after the view is destroyed
        // is then dropped instead of calling requireView() on a missing view.
        disposables.clear()
        super.onDestroyView()
    }
    override fun onDestroy() { super.onDestroy() }

    /**
     * z is true when the fragment becomes hidden. The work runs only when it is shown again: the
     * icon lists are refetched each time, and the banner is refetched under the same rule
     * onViewCreated uses.
     */
    override fun onHiddenChanged(z: Boolean) {
        super.onHiddenChanged(z)
        if (!z) {
            showLoadingDialog()
            loadIcons()
            // This is the negation of the early-return cases in onViewCreated, so banners are
            // refreshed only for titles that originally loaded them. Custom-home layouts are
            // excluded because onViewCreated never loads banners for them.
            if (!AppStateUtils.isCustomHome() && !("CAD转换器" == resources.getString(R.string.title_name)) && !("转转大师CAD转换器" == resources.getString(R.string.title_name)) && !("PDF转换器" == resources.getString(R.string.title_name)) && !(AppStateUtils.isCadApp() && AppStateUtils.isTrialMode())) {
                loadBanners()
            }
        }
    }

    // Lists sit inside the page's scroll view, so they do not scroll on their own
    private fun linearLayoutManager(context: Context?): RecyclerView.LayoutManager {
        // An anonymous LinearLayoutManager subclass whose only change is refusing vertical
        // scrolling. The enclosing NestedScrollView handles the scroll.
        return object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
    }

    /**
     * Gives every list a non-scrolling layout manager and its spacing, then attaches row adapters
     * for the one layout style that matches. The recommend lists are not filled here;
     * setupRecommendLists fills them when loadIcons succeeds.
     */
    fun initRecyclerViews() {
        requireView().findViewById<RecyclerView>(R.id.fragment_home_tuijian_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdftoother_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_othertopdf_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_filemanage_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_imagezh_rv).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv1).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv2).layoutManager = linearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_h_recycler12).layoutManager = linearLayoutManager(activity)

        // Spacing is converted from dp to pixels with DensityUtils, so it looks the same across
        // screen densities: 17dp for the pdfmajia lists, 10dp for image tools, 15dp for the
        // factory grid and the CAD trial list.
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(17.0f)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(17.0f)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(17.0f)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_imagezh_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(10.0f)))
        // activity!! throws if the fragment is detached. Here it runs from onViewCreated, while
        // the host activity is attached. The four recommend lists get 12dp separators in the white
        // color.
        requireView().findViewById<RecyclerView>(R.id.fragment_home_tuijian_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider(activity, 1, DensityUtils.dp2px(12.0f), ContextCompat.getColor(activity!!, R.color.white)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdftoother_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider(activity, 1, DensityUtils.dp2px(12.0f), ContextCompat.getColor(activity!!, R.color.white)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_othertopdf_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider(activity, 1, DensityUtils.dp2px(12.0f), ContextCompat.getColor(activity!!, R.color.white)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_filemanage_rv).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider(activity, 1, DensityUtils.dp2px(12.0f), ContextCompat.getColor(activity!!, R.color.white)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv2).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(15.0f)))
        requireView().findViewById<RecyclerView>(R.id.fragment_home_h_recycler12).addItemDecoration(com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider(DensityUtils.dp2px(15.0f)))

        // The branch order matters. Factory style also passes isPdfStyle, so it must be tested
        // before the plain PDF style or it would get the pdfmajia lists instead.
        if (AppStateUtils.isPdfStyle(activity) && AppStateUtils.isPdfFactoryStyle()) {
            // This adapter renders titleSelectList directly. It reads the beans onViewCreated has
            // already added, because onViewCreated fills them before it calls initRecyclerViews.
            titleAdapter = object : BaseQuickAdapter<com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean, BaseViewHolder>(R.layout.item_pdf_factory_title_list, titleSelectList) {
                override fun convert(helper: BaseViewHolder?, item: com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean?) {
                    val textView = helper?.getView<TextView>(R.id.item_pdf_factory_title_text)
                    val line = helper?.getView<TextView>(R.id.item_pdf_factory_title_line)
                    textView?.text = item?.title
                    // The checked heading shows its underline at 16sp bold. The others drop the
                    // underline and use 14sp normal text, so only one heading looks selected.
                    if (item?.isCheck!!) {
                        line?.visibility = View.VISIBLE
                        textView?.textSize = 16.0f
                        textView?.setTypeface(null, Typeface.BOLD)
                    } else {
                        line?.visibility = View.GONE
                        textView?.textSize = 14.0f
                        textView?.setTypeface(null, Typeface.NORMAL)
                    }
                    helper?.itemView?.setOnClickListener {
                        if (!item?.isCheck!!) {
                            // Rewrites every bean so that only the tapped position is checked. For
                            // example, tapping row 1 leaves the flags false, true, false.
                            for (i in titleSelectList.indices) {
                                titleSelectList[i].isCheck = helper != null && i == helper.layoutPosition
                            }
                            // RecyclerView throws IllegalStateException when notified during a
                            // layout pass. Posting the refresh delays it until the current pass
                            // has finished.
                            if (requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv1).isComputingLayout) {
                                requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv1).post { titleAdapter?.notifyDataSetChanged() }
                            } else {
                                titleAdapter?.notifyDataSetChanged()
                            }
                        }
                        // This runs even when the tapped heading was already checked, so the
                        // factory grid is rebuilt with a new adapter on every tap.
                        updateFactoryIndex(helper?.layoutPosition!!)
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.fragment_home_pdf_factory_rv1).adapter = titleAdapter
            updateFactoryIndex(0)
        } else if (AppStateUtils.isPdfStyle(activity)) {
            // Plain PDF style gets three lists built on the same row pattern: a title from a
            // string list, a name and type from ToolRegistry, and an icon at the same index.
            requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pdfmajia_list, pdfToOfficeTitles) {
                override fun convert(helper: BaseViewHolder?, fileMenu: String?) {
                    val view = helper?.getView<TextView>(R.id.item_pdfmajia_text)
                    // Row text and routing use the name and type that ToolRegistry returns for the
                    // title, not the raw title string. Click branches that compare names therefore
                    // follow the registry's naming.
                    val fileBean = ToolRegistry.getInstance().getMenuInfo(activity, fileMenu)
                    view?.text = fileBean.name
                    // The icon is picked by layoutPosition, so the title list and its icon list
                    // must stay the same length and order. A shorter icon list would throw
                    // IndexOutOfBoundsException when the extra row binds.
                    FileFormatUtil.setTextDrawable(view, ContextCompat.getDrawable(activity!!, pdfToIcons[helper!!.layoutPosition]), App.iconSize)
                    // The branches are tested in order. The image tools go to openImageTool. A
                    // name that passes isMergeTool gets isFileMerge, even if it is "PDF合并",
                    // because that check comes before the "PDF合并" name check. A "weizhi" type does
                    // nothing. "PDF解密" shows a tips dialog first. An unsupported tool with
                    // non-VIP shows the VIP dialog. Everything else opens FileListActivity with
                    // type and title.
                    helper.itemView.setOnClickListener {
                        if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (fileBean.name == "图片转PDF") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name)) {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isFileMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.name == "PDF合并") {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.type == "weizhi") {
                        } else if (fileBean.name == "视频压缩") {
                            val i = Intent(activity, FindVideoActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        } else if (fileBean.name == "PDF解密") {
                            // The decode listener
                            // receives this fragment and the tapped bean.
                            mainActivity?.showBatchHintDialog("", PdfDecodeListener(this@HomePageFragment, fileBean), null)
                        } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
                            // This gate applies only to a non-VIP and a tool marked
                            // unsupported. Otherwise the tool opens normally.
                            mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
                        } else {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        }
                    }
                }
            }
            // Same dispatch as the first list, applied to the other-to-PDF titles with
            // officeToPdfIcons.
            requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pdfmajia_list, officeToPdfTitles) {
                override fun convert(helper: BaseViewHolder?, fileMenu: String?) {
                    val view = helper?.getView<TextView>(R.id.item_pdfmajia_text)
                    val fileBean = ToolRegistry.getInstance().getMenuInfo(activity, fileMenu)
                    view?.text = fileBean.name
                    FileFormatUtil.setTextDrawable(view, ContextCompat.getDrawable(activity!!, officeToPdfIcons[helper!!.layoutPosition]), App.iconSize)
                    helper.itemView.setOnClickListener {
                        if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (fileBean.name == "图片转PDF") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name)) {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isFileMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.name == "PDF合并") {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.type == "weizhi") {
                        } else if (fileBean.name == "视频压缩") {
                            val i = Intent(activity, FindVideoActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        } else if (fileBean.name == "PDF解密") {
                            mainActivity?.showBatchHintDialog("", PdfDecodeListener(this@HomePageFragment, fileBean), null)
                        } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
                            mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
                        } else {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        }
                    }
                }
            }
            // Same dispatch for the PDF edit titles. Its icons come from pdfFactoryIcons, which is
            // the four-entry list paired with pdfEditTitles.
            requireView().findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pdfmajia_list, pdfEditTitles) {
                override fun convert(helper: BaseViewHolder?, fileMenu: String?) {
                    val view = helper?.getView<TextView>(R.id.item_pdfmajia_text)
                    val fileBean = ToolRegistry.getInstance().getMenuInfo(activity, fileMenu)
                    view?.text = fileBean.name
                    FileFormatUtil.setTextDrawable(view, ContextCompat.getDrawable(activity!!, pdfFactoryIcons[helper!!.layoutPosition]), App.iconSize)
                    helper.itemView.setOnClickListener {
                        if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (fileBean.name == "图片转PDF") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name)) {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isFileMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.name == "PDF合并") {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.type == "weizhi") {
                        } else if (fileBean.name == "视频压缩") {
                            val i = Intent(activity, FindVideoActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        } else if (fileBean.name == "PDF解密") {
                            mainActivity?.showBatchHintDialog("", PdfDecodeListener(this@HomePageFragment, fileBean), null)
                        } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
                            mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
                        } else {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        }
                    }
                }
            }
        } else if (AppStateUtils.isImageStyle(activity) || AppStateUtils.isPhotoStyle(activity)) {
            // The image tool list uses its own row layout and text id. Its dispatch adds one
            // branch for the crop and size tools.
            requireView().findViewById<RecyclerView>(R.id.fragment_home_imagezh_rv).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_imagemajia_list, imageToolTitles) {
                override fun convert(helper: BaseViewHolder?, fileMenu: String?) {
                    val view = helper?.getView<TextView>(R.id.item_imagemajia_list_text)
                    val fileBean = ToolRegistry.getInstance().getMenuInfo(activity, fileMenu)
                    view?.text = fileBean.name
                    FileFormatUtil.setTextDrawable(view, ContextCompat.getDrawable(activity!!, imageIcons[helper!!.layoutPosition]), App.iconSize)
                    helper.itemView.setOnClickListener {
                        if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (fileBean.name == "图片裁剪" || fileBean.name == "图片尺寸") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (fileBean.name == "图片转PDF") {
                            mainActivity?.openImageTool(fileBean.name)
                        } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name)) {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isFileMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.name == "PDF合并") {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            i.putExtra("isMerge", true)
                            i.putExtra("isFrish", true)
                            startActivity(i)
                        } else if (fileBean.type == "weizhi") {
                        } else if (fileBean.name == "视频压缩") {
                            val i = Intent(activity, FindVideoActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        } else if (fileBean.name == "PDF解密") {
                            mainActivity?.showBatchHintDialog("", PdfDecodeListener(this@HomePageFragment, fileBean), null)
                        } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
                            mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
                        } else {
                            val i = Intent(activity, FileListActivity::class.java)
                            i.putExtra("type", fileBean.type)
                            i.putExtra("title", fileBean.name)
                            startActivity(i)
                        }
                    }
                }
            }
        } else if (AppStateUtils.isCadApp()) {
            // The CAD app gets a list only in trial mode. Outside trial mode
            // fragment_home_h_recycler12 has no adapter, and onViewCreated leaves it hidden.
            if (AppStateUtils.isTrialMode()) {
                requireView().findViewById<RecyclerView>(R.id.fragment_home_h_recycler12).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_qucadmajia_list, cadTitles) {
                    override fun convert(helper: BaseViewHolder?, fileMenu: String?) {
                        val view = helper?.getView<TextView>(R.id.item_qncadmajia_list_text)
                        val fileBean = ToolRegistry.getInstance().getMenuInfo(activity, fileMenu)
                        view?.text = fileBean.name
                        FileFormatUtil.setTextDrawable(view, ContextCompat.getDrawable(activity!!, cadIcons[helper!!.layoutPosition]), App.iconSize)
                        helper.itemView.setOnClickListener {
                            if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换") {
                                mainActivity?.openImageTool(fileBean.name)
                            } else if (fileBean.name == "图片转PDF") {
                                mainActivity?.openImageTool(fileBean.name)
                            } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name)) {
                                val i = Intent(activity, FileListActivity::class.java)
                                i.putExtra("type", fileBean.type)
                                i.putExtra("title", fileBean.name)
                                i.putExtra("isFileMerge", true)
                                i.putExtra("isFrish", true)
                                startActivity(i)
                            } else if (fileBean.name == "PDF合并") {
                                val i = Intent(activity, FileListActivity::class.java)
                                i.putExtra("type", fileBean.type)
                                i.putExtra("title", fileBean.name)
                                i.putExtra("isMerge", true)
                                i.putExtra("isFrish", true)
                                startActivity(i)
                            } else if (fileBean.type == "weizhi") {
                            } else if (fileBean.name == "视频压缩") {
                                val i = Intent(activity, FindVideoActivity::class.java)
                                i.putExtra("type", fileBean.type)
                                i.putExtra("title", fileBean.name)
                                startActivity(i)
                            } else if (fileBean.name == "PDF解密") {
                                mainActivity?.showBatchHintDialog("", PdfDecodeListener(this@HomePageFragment, fileBean), null)
                            } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
                                mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
                            } else {
                                val i = Intent(activity, FileListActivity::class.java)
                                i.putExtra("type", fileBean.type)
                                i.putExtra("title", fileBean.name)
                                startActivity(i)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers each FileListEvent on the main thread, so the view updates below
     * are made on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(msgEvent: FileListEvent) {
        if (AppStateUtils.isTrialMode() && AppStateUtils.isPdfFactoryStyle()) {
            pdfFactoryIndexAdapter?.notifyDataSetChanged()
        }
        if (AppStateUtils.isTrialMode()) {
            // Mirrors the onViewCreated badge rule: the badge shows while canTry("CAD转DWF") is
            // true and hides otherwise. This check runs only in trial mode.
            if (!AppStateUtils.canTry("CAD转DWF")) { requireView().findViewById<ImageView>(R.id.shiyong1).visibility = View.GONE } else if (AppStateUtils.canTry("CAD转DWF")) { requireView().findViewById<ImageView>(R.id.shiyong1).visibility = View.VISIBLE }
        }
    }

    /**
     * Splits the server's icon entries into four lists and gives each recommend section a new
     * HomePageRecommendAdapter. The adapters replace any that an earlier load installed.
     */
    fun setupRecommendLists(mlist: MutableList<IconListBean.Data>) {
        val recommendlist = arrayListOf<IconListBean.Data>()
        val pdf1list = arrayListOf<IconListBean.Data>()
        val topdflist = arrayListOf<IconListBean.Data>()
        val filelist = arrayListOf<IconListBean.Data>()
        // Each entry lands in at most one list, and the checks run in order. A recommend flag wins
        // first. Then a file flag wins, unless the name is "ZIP压缩". Then group "pdf1", then group
        // "topdf". For example, an entry flagged both recommend and file goes only to
        // recommendlist. A "ZIP压缩" entry in group "pdf1" goes to pdf1list. An entry matching none
        // of these is dropped.
        mlist.forEach { data ->
            if (data.app_flag.contains("recommend")) {
                recommendlist.add(data)
            } else {
                if (data.app_flag.contains("file") && data.name != "ZIP压缩") {
                    filelist.add(data)
                } else {
                    if (data.group == "pdf1") {
                        pdf1list.add(data)
                    } else {
                        if (data.group == "topdf") {
                            topdflist.add(data)
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.fragment_home_tuijian_rv).adapter = HomePageRecommendAdapter(recommendlist, this)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_pdftoother_rv).adapter = HomePageRecommendAdapter(pdf1list, this)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_othertopdf_rv).adapter = HomePageRecommendAdapter(topdflist, this)
        requireView().findViewById<RecyclerView>(R.id.fragment_home_filemanage_rv).adapter = HomePageRecommendAdapter(filelist, this)
    }

    /**
     * Requests the icon configuration and hands a successful, non-empty data list to
     * setupRecommendLists. A reply counts as a success only when code is 1. Otherwise its msg is
     * toasted, and an empty list gets its own message. Each outcome dismisses the loading dialog.
     */
    fun loadIcons() {
        // Work is subscribed on the io scheduler, and results are delivered on the main thread before the
        // views are touched.
        ApiClient.getApi().getIconList("", "", "", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> IconErrorMapper(e) }
            .doOnNext { mlist ->
                dismissLoadingDialog()
                if (mlist != null) {
                    if (mlist.code == 1) {
                        if (mlist.data != null && mlist.data.size > 0) {
                            val list = mlist.data
                            setupRecommendLists(list)
                        } else {
                            ToastUtils.show("没有配置数据!")
                        }
                    } else {
                        ToastUtils.show(mlist.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
            .also { disposables.add(it) }
    }

    /**
     * Same request shape as loadIcons, for the banner list. On success it replaces bannerData,
     * rebuilds the URL list and restarts the banner. Failures and empty data only toast, and the
     * old banner content is left as it was.
     */
    fun loadBanners() {
        ApiClient.getApi().getBanner("android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> BannerErrorMapper(e) }
            .doOnNext { mlist ->
                dismissLoadingDialog()
                if (mlist != null) {
                    if (mlist.code == 1) {
                        if (mlist.data != null && mlist.data.size > 0) {
                            // bannerData and bannerImageUrls are filled in the same order. That
                            // keeps the position in OnBannerClick pointing at the same entry in both. The
                            // URL list is cleared first so entries from an earlier load do not
                            // stay behind.
                            bannerData = mlist.data
                            bannerImageUrls.clear()
                            for (i in bannerData.indices) {
                                bannerImageUrls.add(bannerData[i].image)
                            }
                            // start() is called only after the new URLs are handed over by
                            // update(). This matches the local-image path in onViewCreated, where
                            // start() follows setImages().
                            requireView().findViewById<Banner>(R.id.fragment_home_banner).update(bannerImageUrls)
                            requireView().findViewById<Banner>(R.id.fragment_home_banner).start()
                            // Once remote banners exist the banner becomes visible and the ad
                            // banner layout is hidden, so the two are not shown together.
                            requireView().findViewById<Banner>(R.id.fragment_home_banner).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.fragment_home_adbanner).visibility = View.GONE
                        } else {
                            ToastUtils.show("获取Banner信息失败!")
                        }
                    } else {
                        ToastUtils.show(mlist.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
            .also { disposables.add(it) }
    }

    /**
     * The first branch that matches decides the handling, and its tests follow the order used in
     * onViewCreated. The three titles use the fixed mapping for the four local images. The CAD app
     * uses the two-image mapping while no remote data has loaded. Everything else reads the remote
     * entry at the tapped position.
     */
    override fun OnBannerClick(position: Int) {
        if ("CAD转换器" == resources.getString(R.string.title_name) || "PDF转换器" == resources.getString(R.string.title_name) || "转转大师CAD转换器" == resources.getString(R.string.title_name)) {
            val map = HashMap<String, String>()
            // The analytics label and event id are 1-based. Tapping position 2 records page
            // "Banner3" under event "page_banner_3".
            map["page"] = "Banner" + (position + 1)
            MobclickAgent.onEvent(activity, "page_banner_" + (position + 1), map)
            // Positions 0 to 2 open fixed FileListActivity tools. Any other position, which with
            // four local images means 3, opens InToFileActivity.
            when (position) {
                0 -> { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftoword"); i.putExtra("title", "PDF转Word"); startActivity(i) }
                1 -> { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadversion"); i.putExtra("title", "CAD版本转换"); startActivity(i) }
                2 -> { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftocad"); i.putExtra("title", "PDF转CAD"); startActivity(i) }
                else -> startActivity(Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java))
            }
        } else if (AppStateUtils.isCadApp() && bannerData.isEmpty()) {
            // Only positions 0 and 1 exist for bannerImagesAlt. Any other position falls through
            // the when and does nothing.
            when (position) {
                0 -> { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "cadversion"); i.putExtra("title", "CAD版本转换"); startActivity(i) }
                1 -> { val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity::class.java); i.putExtra("type", "pdftocad"); i.putExtra("title", "PDF转CAD"); startActivity(i) }
            }
        } else {
            // The url field doubles as a routing code. "1" opens OpenVipActivity and records the
            // banner analytics event. "2" opens the import screen. Any other value is loaded as a
            // page address in WebViewActivity, for logged-in users.
            if (bannerData[position].url == "1") {
                val map = HashMap<String, String>()
                map["page"] = "Banner" + (position + 1)
                MobclickAgent.onEvent(activity, "page_banner_" + (position + 1), map)
                startActivity(Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity::class.java))
            } else if (bannerData[position].url == "2") {
                startActivity(Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.InToFileActivity::class.java))
            } else {
                // An empty token routes to login. isOneKeyLoginEnabled decides between the quick-login
                // flow and the login dialog.
                if (mApp.token.isNotEmpty()) {
                    val i = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity::class.java)
                    i.putExtra("url", bannerData[position].url)
                    startActivity(i)
                } else {
                    if (AppStateUtils.isOneKeyLoginEnabled()) { mainActivity?.initOneKeyLogin() } else { mainActivity?.showLoginDialog() }
                }
            }
        }
    }

    /**
     * The banner library calls createImageView once per page and displayImage to fill it. path is
     * typed Any? because it holds drawable ids for local images and URL strings after loadBanners.
     */
    inner class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            // ImageLoaderUtils draws banner_default while the image loads. imageView!! assumes the
            // banner library supplies the view created by createImageView.
            ImageLoaderUtils.loadImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        override fun createImageView(context: Context?): ImageView {
            // FIT_XY stretches each image to fill the page, and the 7dp corner radius is converted
            // to pixels so the rounding looks the same across screen densities.
            val riv = RoundedImageView(context, null)
            riv.scaleType = ImageView.ScaleType.FIT_XY
            riv.cornerRadius = DensityUtils.dp2px(7f).toFloat()
            return riv
        }
    }
}
