package com.dradavio.worldsim.func;

/**
 * Search by Hangul initial sounds: a syllable matches the letter of its initial consonant, so
 * "ㅋ" finds "캐나다" as "캐" does; other chars match themselves, ignoring case.
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	/* Syllables per initial consonant: 21 vowels times 28 finals */
	private static final int PER_INITIAL = 21 * 28;
	private static final char[] INITIAL_SOUND = {
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
		'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
	};

	/* Initial consonant of a Hangul syllable; any other char unchanged */
	public static char getInitialSound(char c){
		if(c < HANGUL_BEGIN || c > HANGUL_END) return c;
		return INITIAL_SOUND[(c - HANGUL_BEGIN) / PER_INITIAL];
	}

	/* True when search occurs in value at some position */
	public static boolean matchString(String value, String search){
		for(int start = 0; start + search.length() <= value.length(); start++){
			int i = 0;
			while(i < search.length() && matchChar(value.charAt(start + i), search.charAt(i))) i++;
			if(i == search.length()) return true;
		}
		return false;
	}

	private static boolean matchChar(char v, char s){
		return Character.toLowerCase(v) == Character.toLowerCase(s) || getInitialSound(v) == s;
	}
}
