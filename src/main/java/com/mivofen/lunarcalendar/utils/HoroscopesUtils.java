/*
 * Looks up a sao entry and a han entry for an age and a gender code by combining three static
 * maps. generateData must run first: it fills saoHanMapping, keyed by ages 10 to 111, with
 * SaoHanMapping objects that each hold four ids, then builds listSao (ids 1 to 9) and listHan (ids
 * 1 to 8) from string resources read through App.getContext(). getSao and getHan read the age's
 * mapping, pick the nam or nu id by genderType, and resolve that id in the matching list. Each
 * generateData call replaces all three maps with new ones.
 */
package com.mivofen.lunarcalendar.utils;

import com.mivofen.lunarcalendar.App;
import com.mivofen.lunarcalendar.R;

import java.util.HashMap;

public class HoroscopesUtils {
	/**
	 * Sao ids 1 to 9, each mapped to a name and comment; filled by createListSaoData.
	 */
	private static HashMap<Integer,SaoHan> listSao ;
	/**
	 * Age to its four ids. Only ages 10 to 111 have entries, so for any other age getSao and
	 * getHan get null here and throw NullPointerException at the field read. Several ages share
	 * one SaoHanMapping instance.
	 */
	public static HashMap<Integer,SaoHanMapping> saoHanMapping ;
	/**
	 * Han ids 1 to 8, each mapped to a name and comment; filled by createListHanData.
	 */
	private static HashMap<Integer,SaoHan> listHan ;
	
	/**
	 * Must run before getSao or getHan, which otherwise dereference null maps. The three builders
	 * can run in any order because none of them reads another's map.
	 */
	public static void generateData(){
		createSaoHanMappingData();
		createListSaoData();
		createListHanData();
	}
	/**
	 * The table keeps two rules that hold for every object: each namSao always pairs with the same
	 * nuSao (1 with 7, 2 with 6, 3 with 9, and so on), and namHan plus nuHan is always 6 or 14.
	 * For example, 2 + 4 = 6 and 6 + 8 = 14.
	 */
	private static void createSaoHanMappingData(){
		saoHanMapping = new HashMap<>();
		// Constructor order is namSao, nuSao, namHan, nuHan, which differs from the field order.
		// For example, (1,7,2,4) gives namSao 1, nuSao 7, namHan 2, nuHan 4; each variable is named
		// sao<namSao>_<namHan>. Sao ids must stay in 1..9 and han ids in 1..8 to match entries in
		// listSao/listHan.
		SaoHanMapping sao1_1 = new SaoHanMapping(1,7,1,5);
		SaoHanMapping sao1_2 = new SaoHanMapping(1,7,2,4);
		SaoHanMapping sao1_3 = new SaoHanMapping(1,7,3,3);
		
		SaoHanMapping sao2_2 = new SaoHanMapping(2,6,2,4);
		SaoHanMapping sao2_3 = new SaoHanMapping(2,6,3,3);
		
		SaoHanMapping sao3_3 = new SaoHanMapping(3,9,3,3);
		SaoHanMapping sao3_4 = new SaoHanMapping(3,9,4,2);
		
		SaoHanMapping sao4_4 = new SaoHanMapping(4,8,4,2);
		SaoHanMapping sao4_5 = new SaoHanMapping(4,8,5,1);
		
		SaoHanMapping sao5_5 = new SaoHanMapping(5,2,5,1);
		SaoHanMapping sao5_6 = new SaoHanMapping(5,2,6,8);
		
		SaoHanMapping sao6_6 = new SaoHanMapping(6,1,6,8);
		SaoHanMapping sao6_7 = new SaoHanMapping(6,1,7,7);
		
		SaoHanMapping sao7_7 = new SaoHanMapping(7,5,7,7);
		SaoHanMapping sao7_8 = new SaoHanMapping(7,5,8,6);
		
		SaoHanMapping sao8_1 = new SaoHanMapping(8,4,1,5);
		SaoHanMapping sao8_8 = new SaoHanMapping(8,4,8,6);
		
		SaoHanMapping sao9_1 = new SaoHanMapping(9,3,1,5);
		SaoHanMapping sao9_2 = new SaoHanMapping(9,3,2,4);
		
		
		// Keys run without gaps from 10 to 111. namSao cycles 1 to 9 with age as (age - 10) % 9 +
		// 1, so age 28 gives 18 % 9 + 1 = 1, which matches sao1_2.
		saoHanMapping.put(10, sao1_1);
		saoHanMapping.put(11, sao2_2);
		saoHanMapping.put(12, sao3_3);
		saoHanMapping.put(13, sao4_4);
		saoHanMapping.put(14, sao5_5);
		saoHanMapping.put(15, sao6_6);
		saoHanMapping.put(16, sao7_7);
		saoHanMapping.put(17, sao8_8);
		saoHanMapping.put(18, sao9_1);
		saoHanMapping.put(19, sao1_2);
		saoHanMapping.put(20, sao2_2);
		saoHanMapping.put(21, sao3_3);
		saoHanMapping.put(22, sao4_4);
		saoHanMapping.put(23, sao5_5);
		saoHanMapping.put(24, sao6_6);
		saoHanMapping.put(25, sao7_7);
		saoHanMapping.put(26, sao8_8);
		saoHanMapping.put(27, sao9_1);
		saoHanMapping.put(28, sao1_2);
		saoHanMapping.put(29, sao2_3);
		saoHanMapping.put(30, sao3_3);
		saoHanMapping.put(31, sao4_4);
		saoHanMapping.put(32, sao5_5);
		saoHanMapping.put(33, sao6_6);
		saoHanMapping.put(34, sao7_7);
		saoHanMapping.put(35, sao8_8);
		saoHanMapping.put(36, sao9_1);
		saoHanMapping.put(37, sao1_2);
		saoHanMapping.put(38, sao2_3);
		saoHanMapping.put(39, sao3_4);
		saoHanMapping.put(40, sao4_4);
		saoHanMapping.put(41, sao5_5);
		saoHanMapping.put(42, sao6_6);
		saoHanMapping.put(43, sao7_7);
		saoHanMapping.put(44, sao8_8);
		saoHanMapping.put(45, sao9_1);
		saoHanMapping.put(46, sao1_2);
		saoHanMapping.put(47, sao2_3);
		saoHanMapping.put(48, sao3_4);
		saoHanMapping.put(49, sao4_5);
		saoHanMapping.put(50, sao5_5);
		saoHanMapping.put(51, sao6_6);
		saoHanMapping.put(52, sao7_7);
		saoHanMapping.put(53, sao8_8);
		saoHanMapping.put(54, sao9_1);
		saoHanMapping.put(55, sao1_2);
		saoHanMapping.put(56, sao2_3);
		saoHanMapping.put(57, sao3_4);
		saoHanMapping.put(58, sao4_5);
		saoHanMapping.put(59, sao5_6);
		saoHanMapping.put(60, sao6_6);
		saoHanMapping.put(61, sao7_7);
		saoHanMapping.put(62, sao8_8);
		saoHanMapping.put(63, sao9_1);
		saoHanMapping.put(64, sao1_2);
		saoHanMapping.put(65, sao2_3);
		saoHanMapping.put(66, sao3_4);
		saoHanMapping.put(67, sao4_5);
		saoHanMapping.put(68, sao5_6);
		saoHanMapping.put(69, sao6_7);
		saoHanMapping.put(70, sao7_7);
		saoHanMapping.put(71, sao8_8);
		saoHanMapping.put(72, sao9_1);
		saoHanMapping.put(73, sao1_2);
		saoHanMapping.put(74, sao2_3);
		saoHanMapping.put(75, sao3_4);
		saoHanMapping.put(76, sao4_5);
		saoHanMapping.put(77, sao5_6);
		saoHanMapping.put(78, sao6_7);
		saoHanMapping.put(79, sao7_8);
		saoHanMapping.put(80, sao8_8);
		saoHanMapping.put(81, sao9_1);
		saoHanMapping.put(82, sao1_2);
		saoHanMapping.put(83, sao2_3);
		saoHanMapping.put(84, sao3_4);
		saoHanMapping.put(85, sao4_5);
		saoHanMapping.put(86, sao5_6);
		saoHanMapping.put(87, sao6_7);
		saoHanMapping.put(88, sao7_8);
		saoHanMapping.put(89, sao8_1);
		saoHanMapping.put(90, sao9_1);
		saoHanMapping.put(91, sao1_2);
		saoHanMapping.put(92, sao2_3);
		saoHanMapping.put(93, sao3_4);
		saoHanMapping.put(94, sao4_5);
		saoHanMapping.put(95, sao5_6);
		saoHanMapping.put(96, sao6_7);
		saoHanMapping.put(97, sao7_8);
		saoHanMapping.put(98, sao8_1);
		saoHanMapping.put(99, sao9_2);
		saoHanMapping.put(100, sao1_2);
		saoHanMapping.put(101, sao2_3);
		saoHanMapping.put(102, sao3_4);
		saoHanMapping.put(103, sao4_5);
		saoHanMapping.put(104, sao5_6);
		saoHanMapping.put(105, sao6_7);
		saoHanMapping.put(106, sao7_8);
		saoHanMapping.put(107, sao8_1);
		saoHanMapping.put(108, sao9_2);
		saoHanMapping.put(109, sao1_3);
		saoHanMapping.put(110, sao2_3);
		saoHanMapping.put(111, sao3_4);
	}
	private static void createListSaoData(){
		listSao = new HashMap<>();
		// Each entry reads two string resources through App.getContext(), so that context must
		// exist when generateData runs. The strings are stored when the map is built.
		listSao.put(1,new SaoHan(App.getContext().getString(R.string.sao_lahau), App.getContext().getString(R.string.sao_lahau_comment)));
		listSao.put(2,new SaoHan(App.getContext().getString(R.string.sao_thotu), App.getContext().getString(R.string.sao_thotu_comment)));
		listSao.put(3,new SaoHan(App.getContext().getString(R.string.sao_thuydieu), App.getContext().getString(R.string.sao_thuydieu_comment)));
		listSao.put(4,new SaoHan(App.getContext().getString(R.string.sao_thaibach), App.getContext().getString(R.string.sao_thaibach_comment)));
		listSao.put(5,new SaoHan(App.getContext().getString(R.string.sao_thaiduong), App.getContext().getString(R.string.sao_thaiduong_comment)));
		listSao.put(6,new SaoHan(App.getContext().getString(R.string.sao_vanhon), App.getContext().getString(R.string.sao_vanhon_comment)));
		listSao.put(7,new SaoHan(App.getContext().getString(R.string.sao_kedo), App.getContext().getString(R.string.sao_kedo_comment)));
		listSao.put(8,new SaoHan(App.getContext().getString(R.string.sao_thaiam), App.getContext().getString(R.string.sao_thaiam_comment)));
		listSao.put(9,new SaoHan(App.getContext().getString(R.string.sao_mocduc), App.getContext().getString(R.string.sao_mocduc_comment)));
	}
	private static void createListHanData(){
		listHan = new HashMap<>();
		listHan.put(1,new SaoHan(App.getContext().getString(R.string.han_huynhtien), App.getContext().getString(R.string.han_huynhtien_comment)));
		listHan.put(2,new SaoHan(App.getContext().getString(R.string.han_tamkheo), App.getContext().getString(R.string.han_tamkheo_comment)));
		listHan.put(3,new SaoHan(App.getContext().getString(R.string.han_ngumo), App.getContext().getString(R.string.han_ngumo_comment)));
		listHan.put(4,new SaoHan(App.getContext().getString(R.string.han_thientinh), App.getContext().getString(R.string.han_thientinh_comment)));
		listHan.put(5,new SaoHan(App.getContext().getString(R.string.han_tantan), App.getContext().getString(R.string.han_tantan_comment)));
		listHan.put(6,new SaoHan(App.getContext().getString(R.string.han_thienla), App.getContext().getString(R.string.han_thienla_comment)));
		listHan.put(7,new SaoHan(App.getContext().getString(R.string.han_diavong), App.getContext().getString(R.string.han_diavong_comment)));
		listHan.put(8,new SaoHan(App.getContext().getString(R.string.han_diemvuong), App.getContext().getString(R.string.han_diemvuong_comment)));

	}
	/**
	 * genderType 1 selects namSao and any other value selects nuSao, and that id is then resolved
	 * in listSao. For example, age 29 maps to sao2_3, so genderType 1 gives sao id 2 and
	 * genderType 0 gives id 6.
	 */
	public static SaoHan getSao(int age,int genderType){
		SaoHanMapping saoItem =  saoHanMapping.get(age);
		int saoId = -1;
		if(genderType == 1){//Nam
			saoId = saoItem.namSao;
		}else{
			saoId = saoItem.nuSao;
		}
		SaoHan sao = listSao.get(saoId);
		return sao;
	}
	/**
	 * Works like getSao but uses namHan, nuHan and listHan. Age 29 gives han id 3 for either
	 * genderType, because sao2_3 stores 3 in both fields.
	 */
	public static SaoHan getHan(int age,int genderType)
	{
		SaoHanMapping saoItem =  saoHanMapping.get(age);
		int hanId = -1;
		if(genderType == 1){//Nam
			hanId = saoItem.namHan;
		}else{
			hanId = saoItem.nuHan;
		}
		SaoHan han = listHan.get(hanId);
		return han;
	}
	
	/**
	 * Nothing assigns these fields after the constructor, so one instance can serve many ages in
	 * saoHanMapping.
	 */
	private static class SaoHanMapping{
		private int namSao;
		private int namHan;
		private int nuSao;
		private int nuHan;
		
		public SaoHanMapping(int _namSao,int _nuSao,int _namHan,int _nuHan){
			namSao = _namSao;
			namHan = _namHan;
			nuSao = _nuSao;
			nuHan = _nuHan;
		}
	}
	/**
	 * The name and comment pair returned to callers; both strings come from resources read when
	 * generateData ran.
	 */
	public static class SaoHan{
		public String name;
		public String comment;
		
		public SaoHan(String _name,String _comment){
			name = _name;
			comment = _comment;
		}
	}
}
