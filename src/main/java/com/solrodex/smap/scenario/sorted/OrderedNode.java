package com.solrodex.smap.scenario.sorted;

/**
 * 挿入順位付きの {@link ScenarioNode} です。
 * {@link OrderedNodeList#insert(int, OrderedNode)} 等で {@link OrderedNode} が持つ挿入順位と元の順位によって並び替えを行います。
 */
public abstract class OrderedNode extends ScenarioNode {

	/**
	 * Position of this node in its list; OrderedNodeList keeps nodes in ascending order of this
	 * value.
	 */
	private int order;
	
	
	/**
	 * Private and unused so that every node must be built with an explicit order.
	 */
	@SuppressWarnings("unused")
	private OrderedNode (){
	}

	/**
	 * コンストラクタ。
	 * @param order : この {@link OrderedNode} のリスト中での順位
	 */
	public OrderedNode(int order){
		this.order = order;
	}

	/**
	 * この {@link OrderedNode} のリスト中での順位を取得します。
	 * @return リスト中での順位
	 */
	public int getOrder(){
		return order;
	}

	/**
	 * この {@link OrderedNode} のリスト中での順位を設定します。
	 * @param order : 設定したいリスト中での順位
	 */
	public void setOrder(int order){
		this.order = order;
	}

	
}
