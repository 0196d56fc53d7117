/*
 * Supplies the generic list fragment with its concrete adapter, built with default builder
 * settings, and the view model class it should obtain.
 */
package dradatra.lottery.list.fragment

import dradatra.lottery.list.BaseListFragment
import dradatra.lottery.list.adapter.LottoExpectedPrizeMoneyAdapter
import dradatra.lottery.list.viewmodel.LottoExpectedPrizeMoneyViewModel

class LottoExpectedPrizeMoneyFragment : BaseListFragment<LottoExpectedPrizeMoneyAdapter, LottoExpectedPrizeMoneyViewModel>() {

    override fun getAdapter(): LottoExpectedPrizeMoneyAdapter = LottoExpectedPrizeMoneyAdapter.Builder().build()

    override fun getViewModelClass(): Class<out LottoExpectedPrizeMoneyViewModel> = LottoExpectedPrizeMoneyViewModel::class.java
}
