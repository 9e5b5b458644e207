/* libfts: placeholder until issue 3 */
