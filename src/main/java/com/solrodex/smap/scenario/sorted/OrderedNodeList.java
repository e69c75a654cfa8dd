package com.solrodex.smap.scenario.sorted;

import com.solrodex.smap.scenario.core.ListNode;
import com.solrodex.smap.scenario.core.NodeLinks;
import com.solrodex.smap.scenario.core.view.CanvasRenderer;

/**
 * 順位付きの {@link ScenarioNode} 群を保持する双方向リストです。
 * @see OrderedNode
 */
// 外側のリストにOrderedNodeを格納するもの
public class OrderedNodeList extends EffectManager {


	/**
	 * 指定された順位の {@link OrderedNode} を取得します。
	 * @param order : 取得する {@link OrderedNode} の順位
	 * @return リストから見つけた {@link OrderedNode}。見つからない場合はnullを返します。
	 */
	public OrderedNode findByOrder (int order) {
		// Scans from the head, so when several nodes share an order the first one is returned;
		// null when none matches or the list is empty.
		OrderedNode rv = null;
		for(ListNode currentNode = getHead().next() ; currentNode != null && ! isHead(currentNode) ; currentNode = currentNode.next() ){
			OrderedNode orderNode = (OrderedNode) currentNode;
			if (orderNode.getOrder() == order){
				rv = orderNode;
				break;
			}
		}
		return rv;
	}
	


	/**
	 * {@link OrderedNode} をある順位の {@link ScenarioNode} の後ろに挿入します。
	 * @param order : この順位の {@link ScenarioNode} の後ろに挿入します。
	 * @param node : 対象となる {@link OrderedNode}
	 */
	public void insert(int order,OrderedNode node) {
		insertOrReplace(order, node, false);
	}

	
	/**
	 * {@link OrderedNode} をある順位の {@link ScenarioNode} の後ろに挿入し、
	 * 既に同じ順位の {@link ScenarioNode} が存在する場合は、置き換えます。
	 * @param order : 置き換え対象となる順位の {@link ScenarioNode} が存在しない場合、この順位の {@link ScenarioNode} の後ろに挿入されます。
	 * @param node : 対象となる {@link OrderedNode}
	 * @param replace : 既に同じ順位の {@link ScenarioNode} が存在する場合、置き換えるか
	 */
	public void insertOrReplace(int order, OrderedNode node, boolean replace) {
		// The order is set before searching, so the node carries the requested order whether it
		// replaces a node or is inserted.
		node.setOrder(order);
		// 既存のエフェクトを置き換える
		boolean filled = false;
		if (replace == true) {
			for(ListNode currentNode = getHead().next() ; currentNode != null && ! isHead(currentNode) ; currentNode = currentNode.next() ){
				// The list is kept ascending, so the scan stops at the first larger order: a node
				// with that order cannot appear further on.
				if ( ((OrderedNode)currentNode).getOrder() <= order){
					if(  ((OrderedNode)currentNode).getOrder() == order){
						// The node with the same order is removed and the new node takes its
						// place, so the position in the list is kept.
						NodeLinks.unlink(currentNode);
						NodeLinks.insertAfter(currentNode.prev(), node);
						filled = true;
						break;
					}
				}else{
					break;
				}
			}
		}
		// preview順位／next順位のappendを行なう
		if (filled == false){
			boolean rv = false;
			for(ListNode currentNode = getHead().next() ; currentNode != null && ! isHead(currentNode) ; currentNode = currentNode.next() ){
				// Inserts before the first node with a larger order, so equal orders keep arrival
				// order. Example: orders 1,3,5 and inserting 3 gives 1,3,3(new),5.
				if ( ((OrderedNode)currentNode).getOrder() > order){
					NodeLinks.insertAfter(currentNode.prev(), node); // 双方向リストに加える
					rv = true;
					break;
				}
			}
			// No larger order was found, including on an empty list, so the node goes last, just
			// before the tail.
			if (rv == false) NodeLinks.insertAfter(tail().prev(), node);
		}
	}
	
	
	/* (非 Javadoc)
	 * @see com.solrodex.smap.scenario.sorted.EffectManager#dispatch(com.solrodex.smap.scenario.core.view.CanvasRenderer)
	 */
	@Override
	public boolean dispatch(CanvasRenderer renderer ) {
		// Every node is updated in ascending order. The result of update is ignored and dispatch
		// always returns false.
		for(ListNode currentNode = getHead().next() ; currentNode != null && ! isHead(currentNode) ; currentNode = currentNode.next() ){
			((OrderedNode)currentNode).update(renderer);
		}
		return false;
	}
	

}
