/*
 * Checks LoaderSelector against the four shared pools. The cases cover the highest eCPM across
 * pools, tie and priority rules, locking on selection, a switched-off pool, best-and-next pairs
 * and the merged sorted list. Each test uses its own scene key, so entries left by other tests in
 * the static pools stay apart.
 */
package unnamed

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean
import com.xiang.yun.major.adcore.ad.loader.AdLoader
import com.xiang.yun.major.adcore.core.XYAdHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoaderSelectorTest {

    private fun loader(ecpm: Double, timeDelay: Boolean = false, bidding: Boolean = false) =
        AdLoader("pos", "src$ecpm", ecpm, bidding, false, false, timeDelay)

    private fun locked(ecpm: Double, timeDelay: Boolean = false, bidding: Boolean = false) =
        loader(ecpm, timeDelay, bidding).apply { lock() }

    /** 场景有配置（普通池与 Hold 池打开），四个池子各放一条 */
    private fun fillPools(scene: String, isMax: Boolean, hold: AdLoader, normal: AdLoader, policy: AdLoader, sdk: AdLoader) {
        // The config is keyed by the scene itself, so every pool uses the scene as its position id
        // here.
        PositionConfigManager.putConfig(scene, PositionConfigBean(scene, true))
        LoaderManagerFactory.getCacheManager().addLoader(scene, hold, isMax)
        LoaderManagerFactory.getNormalManager().addLoader(scene, normal, isMax)
        LoaderManagerFactory.getPolicyManager().addLoader(scene, policy, isMax)
        LoaderManagerFactory.getSdkManager().addLoader(scene, sdk, isMax)
    }

    @Test
    fun selectBestLoaderPicksHighestEcpmAcrossPools() {
        val normal = loader(8.0)
        val sdk = loader(6.0)
        // The pools hold 5.0, 8.0, 3.0 and 6.0. The 8.0 normal entry wins. Excluding it leaves 6.0
        // from the SDK pool. A locked current loader at 9.0 is above them all, so the result is
        // null.
        fillPools("best", true, loader(5.0), normal, loader(3.0), sdk)
        val handler = XYAdHandler("best")

        assertSame(normal, LoaderSelector.selectBestLoader("best", handler, null, true, true))
        assertSame(sdk, LoaderSelector.selectBestLoader("best", handler, normal, true, true))
        assertNull(LoaderSelector.selectBestLoader("best", handler, locked(9.0), true, true))
    }

    @Test
    fun selectBestLoaderRules() {
        val hold = loader(5.0)
        val normal = loader(8.0)
        fillPools("rules", false, hold, normal, loader(3.0), loader(6.0))
        val handler = XYAdHandler("rules")

        // eCPM 相同时，优先级高于当前 Loader 才切换
        assertSame(normal, LoaderSelector.selectBestLoader("rules", handler, loader(8.0, true, true), false, true))
        // Equal eCPM with equal priority keeps the current loader, and so does a higher current
        // eCPM.
        assertNull(LoaderSelector.selectBestLoader("rules", handler, loader(8.0), false, true))
        assertNull(LoaderSelector.selectBestLoader("rules", handler, loader(9.0), false, true))
        // A timeDelay loader has priority 9, and null has -1.
        assertEquals(9, LoaderSelector.getLoaderPriority(loader(1.0, timeDelay = true)))
        assertEquals(-1, LoaderSelector.getLoaderPriority(null))

        // 选中的被锁定，锁定的不再被选中
        assertSame(normal, LoaderSelector.selectLoaderNoRelease("rules", handler, null, false))
        assertTrue(normal.isLocked)
        // With normal now locked, the best is the 6.0 SDK entry.
        assertEquals(6.0, LoaderSelector.selectBestLoader("rules", handler, null, false, true).ecpm, 0.0)

        // 关闭的池子不读取
        AdFeatureSwitch.setEnabled(false)
        try {
            // With AdFeatureSwitch off, the 6.0 SDK entry is skipped. Normal is locked and policy
            // has only 3.0, so the 5.0 hold entry wins.
            assertSame(hold, LoaderSelector.selectBestLoader("rules", handler, null, false, true))
        } finally {
            AdFeatureSwitch.setEnabled(true)
        }
    }

    @Test
    fun selectBestAndNextLoaderPlacesCurrentLoaderInOrder() {
        val normal = loader(8.0)
        fillPools("next", true, loader(5.0), normal, loader(3.0), loader(6.0))
        val handler = XYAdHandler("next")
        val current = locked(7.0)

        // Current 7.0 sits below normal 8.0, giving {normal, current}. A current 9.0 above
        // everything leaves best null and normal as next.
        assertArrayEquals(arrayOf(normal, current),
            LoaderSelector.selectBestAndNextLoader("next", handler, current, true, true))
        assertArrayEquals(arrayOf(null, normal),
            LoaderSelector.selectBestAndNextLoader("next", handler, locked(9.0), true, true))
    }

    @Test
    fun collectSortedLoadersOrdersByEcpmThenPool() {
        val hold = loader(5.0)
        val normal = loader(7.0)
        val policy = loader(5.0)
        val sdk = loader(9.0)
        // The hold pool is keyed by the config's position id v-sorted; the other pools are keyed
        // by the number 42 passed in.
        PositionConfigManager.putConfig("sorted", PositionConfigBean("v-sorted", true))
        LoaderManagerFactory.getCacheManager().addLoader("v-sorted", hold, true)
        LoaderManagerFactory.getNormalManager().addLoader("42", normal, true)
        LoaderManagerFactory.getPolicyManager().addLoader("42", policy, true)
        LoaderManagerFactory.getSdkManager().addLoader("42", sdk, true)

        // Order is 9.0, then 7.0, then the two 5.0 entries, with hold ahead of policy.
        assertEquals(listOf(sdk, normal, hold, policy), LoaderSelector.collectSortedLoaders("sorted", 42).map { it.loader })

        AdSwitchManager.getInstance().setSwitchOn("sorted", false)
        AdPolicyManager.getInstance().setPolicyAllowed("sorted", false)
        // With the switch off and policy disallowed, the normal and policy entries drop out.
        assertEquals(listOf(sdk, hold), LoaderSelector.collectSortedLoaders("sorted", 42).map { it.loader })
    }
}
