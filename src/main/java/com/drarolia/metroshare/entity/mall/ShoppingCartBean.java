/*
 * Groups cart goods by merchant: each ShoppingCartBean carries the merchant id and name, a total
 * string, two Integer delivery modes, a list of nested Goods and three UI state flags. A static
 * list holds all groups class-wide. Serializing a group writes its Goods list and each Goods'
 * skuPromotionList, so every element placed there must be serializable.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商家分组
 */
public class ShoppingCartBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every caller and not serialized with any group; null until
	 * setmListGoods stores a list.
	 */
	private static List<ShoppingCartBean> mListGoods;
	private String merchantID;
	private String merchantName;
	private String total;
	/**
	 * The two Integer modes are stored independently; both may be null, and this class does not
	 * link one to the other.
	 */
	private Integer deliveryMode;
	private Integer chooseDeliveryMode;
	private ArrayList<Goods> goods;
	/**
	 * The three primitive flags start false and are not derived from the goods: isGroupSelected is
	 * not recomputed when a Goods' isChecked changes, so callers must keep it in step themselves.
	 */
	private boolean isEditing;
	private boolean isGroupSelected;
	private boolean isChecking;

	public static List<ShoppingCartBean> getmListGoods() {
		return mListGoods;
	}

	public static void setmListGoods(List<ShoppingCartBean> mListGoods) {
		ShoppingCartBean.mListGoods = mListGoods;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public Integer getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(Integer deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public Integer getChooseDeliveryMode() {
		return chooseDeliveryMode;
	}

	public void setChooseDeliveryMode(Integer chooseDeliveryMode) {
		this.chooseDeliveryMode = chooseDeliveryMode;
	}

	public ArrayList<Goods> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<Goods> goods) {
		this.goods = goods;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public boolean isGroupSelected() {
		return isGroupSelected;
	}

	public void setIsGroupSelected(boolean isGroupSelected) {
		this.isGroupSelected = isGroupSelected;
	}

	public boolean isChecking() {
		return isChecking;
	}

	public void setIsChecking(boolean isChecking) {
		this.isChecking = isChecking;
	}

	/**
	 * Static nested class, so Goods objects exist without an enclosing bean; its own
	 * serialVersionUID is what deserialization checks for them.
	 */
	public static class Goods implements Serializable {
		private static final long serialVersionUID = 1L;
		private String shopCartID;
		private String productID;
		private String title;
		private String price;
		/**
		 * Boxed Integer that may be null; unboxing it, for example when adding up a total, throws
		 * NullPointerException if it is unset.
		 */
		private Integer num;
		private Integer delivery;
		/**
		 * Typed as List<Object>, so any element fits, but a non-serializable element makes
		 * serializing the Goods throw NotSerializableException.
		 */
		private List<Object> skuPromotionList;
		/**
		 * Per-item flags default to false; the group-level isEditing and isGroupSelected are
		 * separate fields and are not computed from these.
		 */
		private boolean isChecked;
		private boolean isEditing;

		public String getShopCartID() {
			return shopCartID;
		}

		public void setShopCartID(String shopCartID) {
			this.shopCartID = shopCartID;
		}

		public String getProductID() {
			return productID;
		}

		public void setProductID(String productID) {
			this.productID = productID;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public Integer getNum() {
			return num;
		}

		public void setNum(Integer num) {
			this.num = num;
		}

		public Integer getDelivery() {
			return delivery;
		}

		public void setDelivery(Integer delivery) {
			this.delivery = delivery;
		}

		public List<Object> getSkuPromotionList() {
			return skuPromotionList;
		}

		public void setSkuPromotionList(List<Object> skuPromotionList) {
			this.skuPromotionList = skuPromotionList;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public boolean isEditing() {
			return isEditing;
		}

		public void setIsEditing(boolean isEditing) {
			this.isEditing = isEditing;
		}
	}
}
